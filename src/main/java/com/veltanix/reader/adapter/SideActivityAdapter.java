/*
 * Fills compact activity rows from SideActivityInfo records, each with a poster image, a title and
 * an optional distance. Rows are recycled: a new view is inflated and its children are cached in a
 * ViewHolder tag, and existing views reuse that holder. Distance text appears only while the
 * app-wide BaseApp.isLocation flag is true and the record's distance is non-empty.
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
import com.veltanix.entity.SideActivityInfo;

import java.util.List;

public class SideActivityAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * Shared with the caller rather than copied; it must be non-null, and positions outside its
	 * size throw from get().
	 */
	private List<SideActivityInfo> mData;
	
	
	public SideActivityAdapter(Context context, List<SideActivityInfo> mData) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public SideActivityInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position,View convertView,ViewGroup parent) {
		// The holder starts null but is always assigned by one of the two branches before it is
		// used.
		ViewHolder viewHolder = null;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.side_activity_item, null);
			viewHolder.side_activity_logo = (ImageView) convertView.findViewById(R.id.side_activity_logo);
			viewHolder.side_activity_name = (TextView) convertView.findViewById(R.id.side_activity_name);
			viewHolder.side_activity_position = (TextView) convertView.findViewById(R.id.side_activity_position);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		SideActivityInfo info = mData.get(position);
		
		// The poster URL is built from a fixed host prefix plus the record's path. The view is
		// tagged with that URL, and the shared ImageLoader then loads it asynchronously.
		String tempUrl = "http://www.reader.example" + info.getActivityPoster();
		viewHolder.side_activity_logo.setTag(tempUrl);
		ImageLoader.getInstance().displayImage(tempUrl, viewHolder.side_activity_logo);
		viewHolder.side_activity_name.setText(info.getActivityTitle());
		
		// TextUtils.isEmpty treats both null and "" as missing. Every path sets visibility so that
		// a recycled row never keeps a stale distance.
		if(BaseApp.isLocation){
			if(TextUtils.isEmpty(info.getDistance())){
				viewHolder.side_activity_position.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.side_activity_position.setVisibility(View.VISIBLE);
				viewHolder.side_activity_position.setText("离你："+Common.distanceTransform(info.getDistance()));
			}
		}else{
			viewHolder.side_activity_position.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	class ViewHolder{
		ImageView side_activity_logo;
		TextView side_activity_name;
		TextView side_activity_position;
	}
}
