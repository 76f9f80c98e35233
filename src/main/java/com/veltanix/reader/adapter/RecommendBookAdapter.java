/*
 * Lists BookInfo entries as rows from favorite_book_item, showing each book's cover, name, author
 * and class. Each row view is inflated once, and its four child views are cached in a
 * RecommendBookViewHolder stored as the view's tag. Later binds only refill those views from the
 * book at the requested position.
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
import com.veltanix.entity.BookInfo;

import java.util.List;

public class RecommendBookAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The caller's list, read by position; getCount follows its current size, so changes to it
	 * appear on the next refresh.
	 */
	private List<BookInfo> pData;
	
	public RecommendBookAdapter(Context context,List<BookInfo> mData){
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		RecommendBookViewHolder bookViewHolder;
		// Example: when a scrolled-off row is handed back for position 5, its tag already holds
		// the four views, so only book 5's data is written into them.
		if (convertView==null) {
			bookViewHolder = new RecommendBookViewHolder();
			
			convertView = mInflater.inflate(R.layout.favorite_book_item,null);

			bookViewHolder.favorite_book_cover = (ImageView)convertView.findViewById(R.id.favorite_book_cover);
			bookViewHolder.favorite_book_name = (TextView)convertView.findViewById(R.id.favorite_book_name);
			bookViewHolder.favorite_book_auth = (TextView)convertView.findViewById(R.id.favorite_book_auth);
			bookViewHolder.favorite_book_type = (TextView)convertView.findViewById(R.id.favorite_book_type);
			
			convertView.setTag(bookViewHolder);
			
		}else {
			
			bookViewHolder = (RecommendBookViewHolder)convertView.getTag();
		}
		
		BookInfo bookInfo = pData.get(position);
		
		// The cover path is appended to a fixed host prefix, and the shared ImageLoader loads the
		// image into the cached view.
		ImageLoader.getInstance().displayImage("http://www.bookclub.example"+bookInfo.getBookCover(), bookViewHolder.favorite_book_cover);
		bookViewHolder.favorite_book_name.setText(bookInfo.getBookName());
		bookViewHolder.favorite_book_auth.setText(bookInfo.getBookAuthor());
		bookViewHolder.favorite_book_type.setText(bookInfo.getBookClass());
		
		return convertView;
	}

	static class RecommendBookViewHolder{
		ImageView favorite_book_cover;
		TextView favorite_book_name;
		TextView favorite_book_auth;
		TextView favorite_book_type;
	}
}
