/*
 * Lists library search results as rows from search_lib_res_item, each bound from an InLibInfo.
 * getView caches the row's child views in a holder kept as the view tag. It then fills the logo,
 * name, book count, area and type, and sets the distance label and three badges. Badge flags
 * arrive in mixed forms: subject and preferential are strings compared with "true", while activity
 * is a boolean. The distance label is shown only when BaseApp.isLocation is set and the row has a
 * non-empty distance.
 */
package com.veltanix.reader.adapter;

import android.annotation.SuppressLint;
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

public class SearchLibResAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<InLibInfo> mData;
	
	public SearchLibResAdapter(Context context,List<InLibInfo> mData){
		// LayoutInflater.from fetches the same inflater service from the context without an
		// explicit cast.
		mInflater = LayoutInflater.from(context);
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
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchLibResViewHolder searchLibResViewHolder;
		// The first bind of a row view inflates the layout and looks up its nine children; later
		// binds take them from the tag.
		if (convertView == null) {
			searchLibResViewHolder = new SearchLibResViewHolder();
			
			convertView = mInflater.inflate(R.layout.search_lib_res_item,null);
			
			searchLibResViewHolder.lib_cover_img = (ImageView)convertView.findViewById(R.id.lib_cover_img);
			searchLibResViewHolder.lib_name_text = (TextView)convertView.findViewById(R.id.lib_name_text);
			searchLibResViewHolder.lib_book_num_text = (TextView)convertView.findViewById(R.id.lib_book_num_text);
			searchLibResViewHolder.lib_position_text = (TextView)convertView.findViewById(R.id.lib_position_text);
			searchLibResViewHolder.lib_type = (TextView)convertView.findViewById(R.id.lib_type);
			searchLibResViewHolder.popular_distance_text = (TextView)convertView.findViewById(R.id.popular_distance_text);
			searchLibResViewHolder.favorable_text = (TextView)convertView.findViewById(R.id.favorable_text);
			searchLibResViewHolder.have_activity_text = (TextView)convertView.findViewById(R.id.have_activity_text);
			searchLibResViewHolder.theme_text = (TextView)convertView.findViewById(R.id.theme_text);
			
			convertView.setTag(searchLibResViewHolder);
		}else {
			searchLibResViewHolder = (SearchLibResViewHolder)convertView.getTag();
		}
		
		InLibInfo libInfo = getItem(position);
		
		// The URL is built once so that the tag set on the image view and the load request use the
		// same string.
		String imageUrl = "http://www.bookclub.example"+libInfo.getLibraryLogo();
		searchLibResViewHolder.lib_cover_img.setTag(imageUrl);
		ImageLoader.getInstance().displayImage(imageUrl, searchLibResViewHolder.lib_cover_img);

		searchLibResViewHolder.lib_name_text.setText(libInfo.getLibraryName());
		searchLibResViewHolder.lib_book_num_text.setText(libInfo.getTotalNumberOfBooks());
		// An area tag equal to the fixed literal is shown as a fixed fallback text; equals is
		// called on the tag, so a null tag would throw.
		if (!libInfo.getAreaTag().equals("请填写地区标签")) {
			searchLibResViewHolder.lib_position_text.setText(libInfo.getAreaTag());
		}else {
			searchLibResViewHolder.lib_position_text.setText("未知");
		}
		searchLibResViewHolder.lib_type.setText(libInfo.getType());
		// Example: with location on and distance "1200", the label becomes visible with the prefix
		// plus Common.distanceTransform's output; an empty distance or location off hides it.
		if (BaseApp.isLocation) {
			if (TextUtils.isEmpty(libInfo.getDistance())) {
				searchLibResViewHolder.popular_distance_text.setVisibility(View.INVISIBLE);
			} else {
				searchLibResViewHolder.popular_distance_text.setVisibility(View.VISIBLE);
				searchLibResViewHolder.popular_distance_text.setText("离你："+Common.distanceTransform(libInfo.getDistance()));
			}
		}else {
			searchLibResViewHolder.popular_distance_text.setVisibility(View.INVISIBLE);
		}
		// Only the exact lowercase string "true" shows the badge; any other value hides it, and a
		// null subject would throw on equals.
		if (libInfo.getSubject().equals("true")) {
			searchLibResViewHolder.theme_text.setVisibility(View.VISIBLE);
		}else {
			searchLibResViewHolder.theme_text.setVisibility(View.INVISIBLE);
		}
		// Every badge is set in both branches so a recycled row never keeps the previous library's
		// badge state.
		if (libInfo.isActivity()) {
			searchLibResViewHolder.have_activity_text.setVisibility(View.VISIBLE);
		}else {
			searchLibResViewHolder.have_activity_text.setVisibility(View.INVISIBLE);
		}
		// Same string test as the subject flag: the preferential badge appears only for "true",
		// and null throws.
		if (libInfo.getPreferential().equals("true")) {
			searchLibResViewHolder.favorable_text.setVisibility(View.VISIBLE);
		}else {
			searchLibResViewHolder.favorable_text.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the nine child views of one inflated row so rebinding skips findViewById.
	 */
	public final class SearchLibResViewHolder{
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
