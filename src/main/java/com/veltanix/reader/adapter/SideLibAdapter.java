/*
 * Renders InLibInfo records as library rows showing a logo, a name and an optional distance. A new
 * view is inflated and its children are cached in a ViewHolder tag, and recycled views reuse that
 * holder without new lookups. Logos are loaded through the shared ImageLoader singleton from a
 * fixed host prefix plus each library's logo path.
 */
package com.veltanix.reader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.entity.InLibInfo;

import java.util.List;

public class SideLibAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * Backing list shared with the caller; getCount reads its size on every layout pass, so it
	 * must stay non-null.
	 */
	private List<InLibInfo> mData;
	
	
	public SideLibAdapter(Context context, List<InLibInfo> mData) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public InLibInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.side_lib_item, null);
			viewHolder.side_lib_logo = (ImageView) convertView.findViewById(R.id.side_lib_logo);
			viewHolder.side_lib_name = (TextView) convertView.findViewById(R.id.side_lib_name);
			viewHolder.side_lib_position = (TextView) convertView .findViewById(R.id.side_lib_position);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		InLibInfo info = mData.get(position);
		
		// The ImageView is tagged with the URL it was last asked to show, then the load is started
		// for that same URL.
		String tempUrl = "http://www.reader.example" + info.getLibraryLogo();
		viewHolder.side_lib_logo.setTag(tempUrl);
		ImageLoader.getInstance().displayImage(tempUrl, viewHolder.side_lib_logo);
		
		viewHolder.side_lib_name.setText(info.getLibraryName());
		// Distance shows only when BaseApp.isLocation is true and the distance is non-empty.
		// Setting visibility in every branch clears whatever state a recycled row carried over.
		if(BaseApp.isLocation){
			if(TextUtils.isEmpty(info.getDistance())){
				viewHolder.side_lib_position.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.side_lib_position.setVisibility(View.VISIBLE);
				viewHolder.side_lib_position.setText("离你："+Common.distanceTransform(info.getDistance()));
			}
		}else{
			viewHolder.side_lib_position.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView side_lib_logo;
		TextView side_lib_name;
		TextView side_lib_position;
	}
	
	
}
