/*
 * Lists SideMoreActivityInfo records as detailed activity rows with a poster, title, type, status
 * and a location area. A record marked single-venue shows its library name and possibly a
 * distance; any other record shows a theme marker instead. The type passed at construction decides
 * whether distance may appear at all, alongside the app-wide BaseApp.isLocation flag. Views are
 * recycled through a cached holder, so every branch resets the visibility it controls.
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
import com.veltanix.entity.SideMoreActivityInfo;

import java.util.List;

public class SideMoreActivityAdapter extends BaseAdapter{
	private List<SideMoreActivityInfo> pData;
	private LayoutInflater mInflater;
	/**
	 * Fixed at construction. Only the value 0 lets single-venue rows show a distance; any other
	 * value keeps the distance hidden.
	 */
	private int type = -1;
	public SideMoreActivityAdapter(Context context, List<SideMoreActivityInfo> mData, int type) {
		// Gets the inflater from the context's system service, the same object LayoutInflater.from
		// returns.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pData = mData;
		this.type = type;
	}

	@Override
	public int getCount() {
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
		SideMoreActivityViewHolder holder;
		if(convertView==null){
			holder = new SideMoreActivityViewHolder();
			convertView = mInflater.inflate(R.layout.side_more_activity_item, null);
			holder.activity_post = (ImageView) convertView.findViewById(R.id.activity_post);
			holder.activity_name = (TextView) convertView.findViewById(R.id.activity_name);
			holder.acticity_lib_name = (TextView) convertView.findViewById(R.id.acticity_lib_name);
			holder.activity_type = (TextView) convertView.findViewById(R.id.activity_type);
			holder.theme_activity = (TextView) convertView.findViewById(R.id.theme_activity);
			holder.activity_positon = (TextView) convertView.findViewById(R.id.activity_positon);
			holder.status_text = (TextView) convertView.findViewById(R.id.status_text);
			convertView.setTag(holder);
		}else{
			holder = (SideMoreActivityViewHolder)convertView.getTag();
		}
		SideMoreActivityInfo info = pData.get(position);
		// The poster path is joined to a fixed host prefix when the load starts. Unlike the other
		// adapters, this view is not tagged with the URL.
		String tempUrl =  info.getActivityPoster();
		ImageLoader.getInstance().displayImage("http://www.reader.example" + tempUrl, holder.activity_post);
		// Calling equals on the returned value requires getIsSingleActivity to be non-null. Only
		// the exact lowercase text "true" selects this branch.
		if(info.getIsSingleActivity().equals("true")){//单馆活动
			holder.theme_activity.setVisibility(View.INVISIBLE);
			holder.acticity_lib_name.setVisibility(View.VISIBLE);
			holder.acticity_lib_name.setText(info.getInLibraryName());
			//显示距离
			if(BaseApp.isLocation){
				// Example: with location on, type 0 and a distance present, the label is shown.
				// With type 1 it stays hidden even when a distance exists.
				if(type == 0){
					if(TextUtils.isEmpty(info.getDistance())){
						holder.activity_positon.setVisibility(View.INVISIBLE);
					}else{
						holder.activity_positon.setVisibility(View.VISIBLE);
						holder.activity_positon.setText("离你："+ Common.distanceTransform(info.getDistance()));
					}
				}else{
					holder.activity_positon.setVisibility(View.INVISIBLE);
				}
			}else{
				holder.activity_positon.setVisibility(View.INVISIBLE);
			}
			
		}else{
			// For non-single-venue rows the distance and library name are hidden and the theme
			// marker is shown, so the area is never left blank.
			holder.activity_positon.setVisibility(View.INVISIBLE);
			holder.theme_activity.setVisibility(View.VISIBLE);
			holder.acticity_lib_name.setVisibility(View.INVISIBLE);
		}
		
		// The color is set only when LOGINFLAG is 2 and is never reset here, so otherwise the text
		// keeps the layout's color or a color applied to a recycled view earlier.
		if(BaseApp.LOGINFLAG == 2){
			holder.status_text.setTextColor(0xFF2CD3C5);
		}
		holder.status_text.setText(info.getStatusText());
		holder.activity_name.setText(info.getActivityTitle());
		holder.activity_type.setText("类型:" + info.getActivityType());
		return convertView;
	}
	static class SideMoreActivityViewHolder{
		
		TextView status_text;
		ImageView activity_post;
		TextView activity_positon;
		TextView activity_name;
		TextView acticity_lib_name;
		TextView activity_type;
		TextView theme_activity;
	}
	
}
