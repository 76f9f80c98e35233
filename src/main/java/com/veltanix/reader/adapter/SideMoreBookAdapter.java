/*
 * Shows BookInfo records in the search-result row layout, filling the cover, name, author, class,
 * library name and an optional distance. Views are created once per new row and then recycled
 * through a BookViewHolder stored as the view's tag. The cover loads through the shared
 * ImageLoader singleton from a fixed host prefix plus the record's cover path.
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

public class SideMoreBookAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * Referenced, not copied, from the constructor argument; it must be non-null and is indexed
	 * directly by position.
	 */
	private List<BookInfo> pData;
	public SideMoreBookAdapter(Context context, List<BookInfo> mData) {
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
		BookViewHolder holder;
		if(convertView==null){
			holder = new BookViewHolder();
			// Inflates the same layout and child ids as the search-result adapter, so the two
			// lists produce identical rows.
			convertView = mInflater.inflate(R.layout.search_book_result_item, null);
			holder.book_cover_img = (ImageView) convertView.findViewById(R.id.book_cover_img);
			holder.book_name_text = (TextView) convertView.findViewById(R.id.book_name_text);
			holder.book_info_text = (TextView) convertView.findViewById(R.id.book_info_text);
			holder.book_type_text = (TextView) convertView.findViewById(R.id.book_type_text);
			holder.book_positon_text = (TextView) convertView.findViewById(R.id.book_positon_text);
			holder.book_in_lib_name = (TextView) convertView.findViewById(R.id.book_in_lib_name);
			convertView.setTag(holder);
		}else{
			holder = (BookViewHolder)convertView.getTag();
		}
		BookInfo info = pData.get(position);
		// The cover view is not tagged with the URL before loading; the image is requested
		// straight from the built URL.
		ImageLoader.getInstance().displayImage("http://www.reader.example" +info.getBookCover(), holder.book_cover_img);
		holder.book_in_lib_name.setText(info.getLibraryName());
		holder.book_name_text.setText(info.getBookName());
		holder.book_info_text.setText(info.getBookAuthor());
		holder.book_type_text.setText(info.getBookClass());
		// With location on, an empty or null distance makes the label INVISIBLE, which keeps its
		// space. With location off the label is GONE, which removes its space from the row layout.
		if(BaseApp.isLocation){
			if(TextUtils.isEmpty(info.getDistance())){
				holder.book_positon_text.setVisibility(View.INVISIBLE);
			}else{
				holder.book_positon_text.setVisibility(View.VISIBLE);
				holder.book_positon_text.setText("离你："+ Common.distanceTransform(info.getDistance()));
			}
		}else{
			holder.book_positon_text.setVisibility(View.GONE);
		}
		return convertView;
	}
	static class BookViewHolder{
		public ImageView book_cover_img;
		public TextView book_name_text;
		public TextView book_info_text;
		public TextView book_type_text;
		public TextView book_positon_text;
		public TextView book_in_lib_name;
	}

}
