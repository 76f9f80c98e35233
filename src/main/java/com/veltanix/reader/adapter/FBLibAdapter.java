/*
 * Binds a list of InLibInfo records to list rows, one row per record, each showing a cover image,
 * a name and an area tag. The host list view asks getCount for the row total and then calls
 * getView per position. getView either inflates a fresh row and caches its three child views in a
 * holder stored as the row's tag, or reuses a recycled row and reads that holder back, then fills
 * the row from the record at that position.
 */
package com.veltanix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.reader.entity.InLibInfo;

import java.util.List;

public class FBLibAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * Stored by reference, so changes the caller makes to the same list appear once the view is
	 * told to refresh.
	 */
	private List<InLibInfo> pData;
	
	public FBLibAdapter(Context context, List<InLibInfo> mData){
		this.mInflater = LayoutInflater.from(context);
		this.pData = mData;
	}
	
	@Override
	public int getCount() {
		// An empty list yields zero rows, so getView is never asked for a position.
		return pData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FBLibViewHolder holder = null;
		
		// Inflating and looking up child views only when no recycled row is passed means each
		// lookup happens once per new row.
		if(convertView == null){
			holder = new FBLibViewHolder();
			convertView = mInflater.inflate(R.layout.fb_lib_list_item, null);
			holder.fb_lib_cover = (ImageView) convertView.findViewById(R.id.fb_lib_cover);
			holder.fb_lib_name = (TextView) convertView.findViewById(R.id.fb_lib_name);
			holder.fb_lib_position = (TextView) convertView.findViewById(R.id.fb_lib_position);
			convertView.setTag(holder);
		}else{
			holder = (FBLibViewHolder) convertView.getTag();
		}
		//fb_lib_cover
		InLibInfo mData = pData.get(position);
		String cover_url = mData.getInLibraryLogo();
		// The stored logo path is appended to a fixed base address with no separator added, so the
		// path must supply its own leading slash.
		ImageLoader.getInstance().displayImage("http://www.library-app.example" + cover_url, holder.fb_lib_cover);
		holder.fb_lib_name.setText(mData.getInLibraryName());
		holder.fb_lib_position.setText(mData.getAreaTag());
		return convertView;
	}
	
	static class FBLibViewHolder {
		ImageView fb_lib_cover;
		TextView fb_lib_name;
		TextView fb_lib_position;
	}

}
