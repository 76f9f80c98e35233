/*
 * Fills an image grid from the pictures in the static Bimp.bmp list, pairing picture i with name i
 * from mNames, and adds one trailing cell that acts as the add-picture button. The inflater comes
 * from GridImageAdapter, and cells are recycled through a ViewItem tag.
 */
package com.veltanix.workbench.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.workbench.album.Bimp;

import java.util.List;

public class ShowWindowGridAdapter extends GridImageAdapter {

	/**
	 * Indexed in step with Bimp.bmp, so it must hold a name for every picture position.
	 */
	List<String> mNames;
	
	public ShowWindowGridAdapter(Context context, List<String> names) {
		super(context);
		mNames = names;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewItem holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_show_window_grid, parent, false);
			holder = new ViewItem();
			holder.image = (ImageView) convertView
					.findViewById(R.id.item_grida_image);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewItem) convertView.getTag();
		}
		// Reset first because a recycled cell may still be GONE from having been the hidden add
		// cell.
		holder.image.setVisibility(View.VISIBLE);
		// The cell after the last picture is the "add picture" button, hidden once nine pictures exist
		if (position == Bimp.bmp.size()) {
			// BaseApp.LOGINFLAG chooses the add icon, with 1 and 2 picking different drawables.
			if(BaseApp.LOGINFLAG == 1){
				holder.image.setImageResource(R.drawable.add);
			}else if(BaseApp.LOGINFLAG == 2){
				holder.image.setImageResource(R.drawable.workbenchcompany_bg_addpicture);
			}
			holder.text.setText("");
			if (position == 9) {
				holder.image.setVisibility(View.GONE);
			}
		} else {
			// Positions below the picture count show the bitmap and its name at the same index.
			holder.image.setImageBitmap(Bimp.bmp.get(position));
			holder.text.setText(mNames.get(position));
		}

		return convertView;
	}

	static class ViewItem {
		ImageView image;
		TextView text;
	}
}
