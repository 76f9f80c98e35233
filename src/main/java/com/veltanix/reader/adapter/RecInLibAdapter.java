/*
 * Lists recommended libraries as rows from search_lib_res_item, each bound from a RecInLibInfo.
 * getView reuses one cached holder per row view, then sets the logo, name, book count, area, type
 * and three badge visibilities. The distance label needs two conditions: the constructor flag
 * isHaveBook and the app-wide BaseApp.isLocation. It appears only when both are true and the row
 * carries a distance. Because row views are recycled, every conditional view gets its shown or
 * hidden state set explicitly on each bind.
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
import com.veltanix.entity.RecInLibInfo;

import java.util.List;

public class RecInLibAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<RecInLibInfo> pData;
	/**
	 * Fixed for the adapter's life; when false, the distance label is hidden on every row whatever
	 * the location state.
	 */
	private boolean isHaveBook;
	
	public RecInLibAdapter(Context context, List<RecInLibInfo> mData,boolean isHaveBook){
		mInflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pData = mData;
		
		this.isHaveBook = isHaveBook;
	}
	
	@Override
	public int getCount() {
		
		return pData.size();
	}

	@Override
	public RecInLibInfo getItem(int position) {
		
		return pData.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		InLibViewHolder libViewHolder;
		// The first bind of a row view inflates the layout and caches its children in the tag;
		// later binds only read the tag back.
		if (convertView == null) {
			libViewHolder = new InLibViewHolder();
			
			convertView = mInflater.inflate(R.layout.search_lib_res_item,null);
			
			libViewHolder.lib_cover_img = (ImageView)convertView.findViewById(R.id.lib_cover_img);
			libViewHolder.lib_name_text = (TextView)convertView.findViewById(R.id.lib_name_text);
			libViewHolder.lib_book_num_text = (TextView)convertView.findViewById(R.id.lib_book_num_text);
			libViewHolder.lib_position_text = (TextView)convertView.findViewById(R.id.lib_position_text);
			libViewHolder.lib_type = (TextView)convertView.findViewById(R.id.lib_type);
			libViewHolder.popular_distance_text = (TextView)convertView.findViewById(R.id.popular_distance_text);
			libViewHolder.favorable_text = (TextView)convertView.findViewById(R.id.favorable_text);
			libViewHolder.have_activity_text = (TextView)convertView.findViewById(R.id.have_activity_text);
			libViewHolder.theme_text = (TextView)convertView.findViewById(R.id.theme_text);
			
			convertView.setTag(libViewHolder);
		}else {
			libViewHolder = (InLibViewHolder)convertView.getTag();
		}
		
		RecInLibInfo libInfo = getItem(position);
		
		// Example: with isHaveBook true, location on and an empty distance, the label is hidden.
		// With a non-empty distance, it shows the fixed prefix followed by the output of
		// Common.distanceTransform.
		if (!isHaveBook) {
			libViewHolder.popular_distance_text.setVisibility(View.INVISIBLE);
		}else {
			if (BaseApp.isLocation) {
				if (TextUtils.isEmpty(libInfo.getDistance())) {
					libViewHolder.popular_distance_text.setVisibility(View.INVISIBLE);
				} else {
					libViewHolder.popular_distance_text.setVisibility(View.VISIBLE);
					libViewHolder.popular_distance_text.setText("离你："+Common.distanceTransform(libInfo.getDistance()));
				}
			}else {
				libViewHolder.popular_distance_text.setVisibility(View.INVISIBLE);
			}
		}
		
		ImageLoader.getInstance().displayImage("http://www.bookclub.example"+libInfo.getLibraryLogo(), libViewHolder.lib_cover_img);
		libViewHolder.lib_name_text.setText(libInfo.getLibraryName());
		// String.valueOf turns the book total into text before it is displayed.
		libViewHolder.lib_book_num_text.setText(String.valueOf(libInfo.getTotalNumberOfBooks()));
		// An area tag equal to the fixed literal is replaced by a fixed fallback text; equals is
		// called on the tag, so it must not be null.
		if (!libInfo.getAreaTag().equals("请填写地区标签")) {
			libViewHolder.lib_position_text.setText(libInfo.getAreaTag());
		}else {
			libViewHolder.lib_position_text.setText("未知");
		}
		libViewHolder.lib_type.setText(libInfo.getType());
		// Each badge is set in both branches so a recycled row never keeps the previous library's
		// badge; INVISIBLE keeps its space in the layout.
		if (!libInfo.isSubject()) {
			libViewHolder.theme_text.setVisibility(View.INVISIBLE);
		}else {
			libViewHolder.theme_text.setVisibility(View.VISIBLE);
		}
		if (!libInfo.isActivity()) {
			libViewHolder.have_activity_text.setVisibility(View.INVISIBLE);
		}else {
			libViewHolder.have_activity_text.setVisibility(View.VISIBLE);
		}
		if (!libInfo.isPreferential()) {
			libViewHolder.favorable_text.setVisibility(View.INVISIBLE);
		}else {
			libViewHolder.favorable_text.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * Static, so a holder keeps no reference to the adapter; it only caches the row's nine child
	 * views.
	 */
	static class InLibViewHolder{
		public ImageView lib_cover_img;
		public TextView lib_name_text;
		public TextView lib_book_num_text;
		public TextView lib_position_text;
		public TextView lib_type;
		public TextView popular_distance_text;
		public TextView favorable_text;
		public TextView have_activity_text;
		public TextView theme_text;
	}
}
