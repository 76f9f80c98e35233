/*
 * Stand-in for the android-wheel library's AbstractWheelTextAdapter (kankan.wheel.widget.adapters):
 * a wheel adapter whose item views are inflated from itemResource (a plain TextView when it is
 * NO_RESOURCE) and show getItemText(index) in the TextView itemTextResource (the item view itself when
 * that is NO_RESOURCE).
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	public static final int NO_RESOURCE = 0;

	private final Context context;
	private final int itemResource;
	private int itemTextResource;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = itemResource == NO_RESOURCE ? new TextView(context)
					: LayoutInflater.from(context).inflate(itemResource, parent, false);
		}
		TextView text = itemTextResource == NO_RESOURCE ? (TextView) convertView
				: (TextView) convertView.findViewById(itemTextResource);
		if (text != null) {
			CharSequence itemText = getItemText(index);
			text.setText(itemText == null ? "" : itemText);
		}
		return convertView;
	}
}
