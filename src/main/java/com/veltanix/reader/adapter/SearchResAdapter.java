/*
 * Shows BookInfo search results as list rows, one row per list element, with the row's cover,
 * title, author, class, library name and an optional distance label. getView inflates the row
 * layout only when no recycled view is supplied, and keeps the child views in a holder attached as
 * the view's tag. Every call then refills that holder. The cover image comes from the shared
 * ImageLoader singleton, which must be initialized before the first row is drawn.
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
import com.veltanix.entity.BookInfo;

import java.util.List;

public class SearchResAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * Kept by reference, so later edits the caller makes to this list show up once the adapter is
	 * notified. It must not be null, because getCount reads its size directly.
	 */
	private List<BookInfo> mData;
	
	
	public SearchResAdapter(Context context, List<BookInfo> mData) {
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

	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchResViewHolder holder;
		// A null convertView means the list has no row to recycle. The layout is inflated and its
		// child lookups are done once here; on later reuse the holder is read back from the tag
		// and findViewById is skipped.
		if(convertView==null){
			holder = new SearchResViewHolder();
			convertView = mInflater.inflate(R.layout.search_book_result_item, null);
			holder.book_cover_img = (ImageView) convertView.findViewById(R.id.book_cover_img);
			holder.book_name_text = (TextView) convertView.findViewById(R.id.book_name_text);
			holder.book_info_text = (TextView) convertView.findViewById(R.id.book_info_text);
			holder.book_type_text = (TextView) convertView.findViewById(R.id.book_type_text);
			holder.book_positon_text = (TextView) convertView.findViewById(R.id.book_positon_text);
			holder.book_in_lib_name = (TextView) convertView.findViewById(R.id.book_in_lib_name);
			convertView.setTag(holder);
		}else{
			holder = (SearchResViewHolder)convertView.getTag();
		}
		BookInfo info = getItem(position);
		
		// The cover path from the record is appended to a fixed host prefix. The ImageView is
		// tagged with that URL before the load starts.
		String imgUrl = "http://www.reader.example" + info.getBookCover();
		holder.book_cover_img.setTag(imgUrl);
		ImageLoader.getInstance().displayImage(imgUrl, holder.book_cover_img);
		
		holder.book_in_lib_name.setText(info.getLibraryName());
		holder.book_name_text.setText(info.getBookName());
		holder.book_info_text.setText(info.getBookAuthor());
		holder.book_type_text.setText(info.getBookClass());
		// Both branches set the label's visibility explicitly, because a recycled row may still
		// show a label from an earlier position. For example, with location on and a null or empty
		// distance, the label is hidden but keeps its space.
		if(BaseApp.isLocation){
			if(TextUtils.isEmpty(info.getDistance())){
				holder.book_positon_text.setVisibility(View.INVISIBLE);
			}else{
				holder.book_positon_text.setVisibility(View.VISIBLE);
				holder.book_positon_text.setText("离你："+ Common.distanceTransform(info.getDistance()));
			}
		}else{
			holder.book_positon_text.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	public final class SearchResViewHolder{
		public ImageView book_cover_img;
		public TextView book_name_text;
		public TextView book_info_text;
		public TextView book_type_text;
		public TextView book_positon_text;
		public TextView book_in_lib_name;
	}

}
