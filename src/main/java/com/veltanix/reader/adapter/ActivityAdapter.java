/*
 * Binds a list of ActivityInfo records to rows of the side_more_activity_item layout. The
 * constructor stores the caller's list as given, and the count, item lookup and row binding all
 * read that same list. getView reuses recycled rows through a view holder kept in the row's tag.
 * It then fills the poster, title and type for each record, and shows or hides the theme marker
 * depending on whether the record is a single activity.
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
import com.veltanix.entity.ActivityInfo;

import java.util.List;

public class ActivityAdapter extends BaseAdapter{
	

	private List<ActivityInfo> pData;
	private LayoutInflater mInflater;
		
	
	public ActivityAdapter(Context context,List<ActivityInfo> mData){
		
		// The inflater is fetched once from the system service and reused for every new row.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pData = mData;
	}
	@Override
	public int getCount() {
		
		return pData.size();
	}

	@Override
	public Object getItem(int position) {
		
		return pData.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SideMoreActivityViewHolder holder = null;
		// A fresh row is inflated and its child views are looked up only once; the holder is then
		// stored as the view's tag, so a recycled row reads it back instead of calling
		// findViewById again.
		if (convertView == null) {
			
			holder=  new SideMoreActivityViewHolder();
			convertView = mInflater.inflate(R.layout.side_more_activity_item, null);
			
			holder.activity_post = (ImageView) convertView.findViewById(R.id.activity_post);
			holder.activity_name = (TextView) convertView.findViewById(R.id.activity_name);
			holder.acticity_lib_name = (TextView) convertView.findViewById(R.id.acticity_lib_name);
			holder.activity_type = (TextView) convertView.findViewById(R.id.activity_type);
			holder.theme_activity = (TextView) convertView.findViewById(R.id.theme_activity);
			holder.activity_positon = (TextView) convertView.findViewById(R.id.activity_positon);
			
			convertView.setTag(holder);
			
		}else{
			
			holder = (SideMoreActivityViewHolder) convertView.getTag();
		}
		
		// The library-name field is hidden on every bind, so it stays hidden whether the row is
		// new or recycled.
		holder.acticity_lib_name.setVisibility(View.GONE);
		
		ActivityInfo activityInfo = pData.get(position);
		String imageUrl = activityInfo.getActivityPoster();
		// The poster value is appended to a fixed host prefix, so getActivityPoster is expected to
		// return a path rather than a full address; ImageLoader loads the image into the
		// ImageView.
		ImageLoader.getInstance().displayImage("http://www.reader-portal.example"+imageUrl,holder.activity_post);
		// Single activities use INVISIBLE rather than GONE, so the marker's space stays in the
		// layout and row heights stay the same.
		if (activityInfo.isIsSingleActivity()) {
			
			holder.theme_activity.setVisibility(View.INVISIBLE);
		}else {
			
			holder.theme_activity.setVisibility(View.VISIBLE);
		}
		
		holder.activity_name.setText(activityInfo.getActivityTitle());
		
		holder.activity_type.setText("类型:"+activityInfo.getActivityType());
				
		return convertView;
	}
	
	static class SideMoreActivityViewHolder{
		
		ImageView activity_post;
    	TextView activity_positon;  //活动所在地
    	TextView theme_activity;  	//社会活动
    	TextView activity_name;  	//活动名称
    	TextView activity_type;  	//活动类型
    	TextView acticity_lib_name; //所在图书馆
	}
}
