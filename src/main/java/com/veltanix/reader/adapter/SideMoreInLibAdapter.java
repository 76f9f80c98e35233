/*
 * Renders InLibInfo records as detailed library rows with a logo, name, book count, area, type and
 * a distance. Three badges for theme, today's event and preferential offers are each shown from a
 * string flag. getView inflates and caches the child views on first use and reuses the holder from
 * the view's tag afterwards. Every visibility is set on each call, so recycled rows never keep
 * badges from a previous position.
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

public class SideMoreInLibAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * Taken from the caller by reference; it must be non-null, and each element's flag getters
	 * must be non-null too, since they are compared with equals.
	 */
	private List<InLibInfo> pData;
	public SideMoreInLibAdapter(Context context, List<InLibInfo> mData) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pData = mData;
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
		InLibViewHolder holder;
		if(convertView==null){
			holder = new InLibViewHolder();
			convertView = mInflater.inflate(R.layout.search_lib_res_item, null);
			holder.lib_cover_img = (ImageView) convertView.findViewById(R.id.lib_cover_img);
			holder.lib_name_text = (TextView) convertView.findViewById(R.id.lib_name_text);
			holder.lib_book_num_text = (TextView) convertView.findViewById(R.id.lib_book_num_text);
			holder.lib_position_text = (TextView) convertView.findViewById(R.id.lib_position_text);
			holder.lib_type = (TextView) convertView.findViewById(R.id.lib_type);
			holder.popular_distance_text = (TextView) convertView.findViewById(R.id.popular_distance_text);
			holder.favorable_text = (TextView) convertView.findViewById(R.id.favorable_text);
			holder.have_activity_text = (TextView) convertView.findViewById(R.id.have_activity_text);
			holder.theme_text = (TextView) convertView.findViewById(R.id.theme_text);
			convertView.setTag(holder);
		}else{
			holder = (InLibViewHolder)convertView.getTag();
		}
		InLibInfo info = pData.get(position);
		ImageLoader.getInstance().displayImage("http://www.reader.example" +info.getLibraryLogo(),holder.lib_cover_img);
		holder.lib_name_text.setText(info.getLibraryName());
		// The value is passed straight to setText; what is shown depends on the getter's return
		// type.
		holder.lib_book_num_text.setText(info.getTotalNumberOfBooks());
		// When the area tag equals the fixed literal checked here, a fixed fallback text is shown
		// instead. Any other value, including an empty string, is shown as it is.
		if(!info.getAreaTag().equals("请填写地区标签")){
			holder.lib_position_text.setText(info.getAreaTag());
		}else{
			holder.lib_position_text.setText("未知");
		}
		holder.lib_type.setText(info.getType());
		
		// Distance shows only when location is on app-wide and this library has a non-empty
		// distance; otherwise it is INVISIBLE and keeps its space.
		if(BaseApp.isLocation){
			if(TextUtils.isEmpty(info.getDistance())){
				holder.popular_distance_text.setVisibility(View.INVISIBLE);
			}else{
				holder.popular_distance_text.setVisibility(View.VISIBLE);
				holder.popular_distance_text.setText("离你："+ Common.distanceTransform(info.getDistance()));
			}
		}else{
			holder.popular_distance_text.setVisibility(View.INVISIBLE);
		}
		
		// Each badge flag is a string compared with the exact lowercase "true". For example,
		// "TRUE", "1" or "false" all hide the badge, and null throws.
		if(info.getSubject().equals("true")){
			holder.theme_text.setVisibility(View.VISIBLE);
		}else{
			holder.theme_text.setVisibility(View.INVISIBLE);
		}
		
		if(info.getIsEventToday().equals("true")){
			holder.have_activity_text.setVisibility(View.VISIBLE);
		}else{
			holder.have_activity_text.setVisibility(View.INVISIBLE);
		}
		
		if(info.getPreferential().equals("true")){
			holder.favorable_text.setVisibility(View.VISIBLE);
		}else{
			holder.favorable_text.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	static class InLibViewHolder{
		public ImageView lib_cover_img;
		public TextView lib_name_text;
		public TextView lib_book_num_text;
		public TextView lib_position_text;
		public TextView lib_type;
		public TextView popular_distance_text;
		public TextView have_activity_text;
		public TextView favorable_text;
		public TextView theme_text;
	}

}
