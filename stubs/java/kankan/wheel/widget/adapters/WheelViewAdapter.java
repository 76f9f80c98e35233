/*
 * Stand-in for the android-wheel library's WheelViewAdapter (kankan.wheel.widget.adapters): the items
 * of a WheelView and the view of each.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
