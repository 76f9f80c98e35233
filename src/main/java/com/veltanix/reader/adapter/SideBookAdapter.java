/*
 * Binds BookInfo records to small book rows showing a cover, the book name and an optional
 * distance. getView follows the holder pattern: it inflates and caches the child views once per
 * new view, and reads them back from the tag on reuse. Each call rebinds all three fields, so a
 * recycled row fully reflects its new position.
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
import com.veltanix.entity.BookInfo;

import java.util.List;

public class SideBookAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * The caller's list is used directly and must not be null. getCount and getView index it
	 * without any copy or bounds check.
	 */
	private List<BookInfo> mData;
	
	public SideBookAdapter(Context context, List<BookInfo> mData) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public BookInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position,View convertView,ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.side_book_item, null);
			viewHolder.side_book_cover = (ImageView) convertView.findViewById(R.id.side_book_cover);
			viewHolder.side_book_name = (TextView) convertView.findViewById(R.id.side_book_name);
			viewHolder.side_book_distance = (TextView) convertView.findViewById(R.id.side_book_distance);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		BookInfo info = mData.get(position);
		String tempUrl;
		// The cover URL is a fixed host prefix joined to the record's cover path. A null path
		// would yield the text "null" appended to the host.
		tempUrl = "http://www.reader.example"+info.getBookCover();
		viewHolder.side_book_cover.setTag(tempUrl);
		ImageLoader.getInstance().displayImage(tempUrl, viewHolder.side_book_cover);
		
		viewHolder.side_book_name.setText(info.getBookName());
		// The label appears only if location is enabled app-wide and this book has a non-empty
		// distance; otherwise it is set INVISIBLE, which keeps the row height stable.
		if(BaseApp.isLocation){
			if(TextUtils.isEmpty(info.getDistance())){
				viewHolder.side_book_distance.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.side_book_distance.setVisibility(View.VISIBLE);
				viewHolder.side_book_distance.setText("离你："+Common.distanceTransform(info.getDistance()));
			}
		}else{
			viewHolder.side_book_distance.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView side_book_cover;
		TextView side_book_name;
		TextView side_book_distance;
	}
}
