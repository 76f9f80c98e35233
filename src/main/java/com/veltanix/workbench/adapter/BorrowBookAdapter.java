/*
 * Adapts a list of BookInfo borrowed books to list rows showing cover, name, author, class and
 * expiry date. getView reuses a recycled row through the BorrowBookViewHolder stored in its tag,
 * so findViewById runs only when a row is first inflated. The adapter holds the caller's own list,
 * so the caller changes that list and then notifies the adapter.
 */
package com.veltanix.workbench.adapter;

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

public class BorrowBookAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	/**
	 * Same list object the caller passed in; getCount and getView read it on every call.
	 */
	private List<BookInfo> pData;
	
	public BorrowBookAdapter(Context context,List<BookInfo> pData){
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		this.pData = pData;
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
		// Row ids are positions, so an item's id shifts when items before it are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BorrowBookViewHolder holder = null;
		// A null convertView means no recycled row is available, and only then is a holder built
		// and tagged onto the new row.
		if (convertView == null) {
			holder = new BorrowBookViewHolder();
			convertView = mInflater.inflate(R.layout.work_borrow_book_item,
					null);
			holder.work_borrow_book_cover = (ImageView) convertView
					.findViewById(R.id.work_borrow_book_cover);
			holder.work_borrow_book_name = (TextView) convertView
					.findViewById(R.id.work_borrow_book_name);
			holder.work_borrow_auth = (TextView) convertView
					.findViewById(R.id.work_borrow_auth);
			holder.work_borrow_type = (TextView) convertView
					.findViewById(R.id.work_borrow_type);
			holder.expiry_date = (TextView) convertView
					.findViewById(R.id.expiry_date);
			convertView.setTag(holder);
		} else {
			holder = (BorrowBookViewHolder) convertView.getTag();
		}
		BookInfo item = pData.get(position);
		// Cover paths are relative and get the site host prepended.
		ImageLoader.getInstance().displayImage("http://www.library-app.example" + item.getBookCover(),holder.work_borrow_book_cover);
		holder.work_borrow_book_name.setText(item.getBookName());
		holder.work_borrow_auth.setText(item.getBookAuthor());
		holder.work_borrow_type.setText(item.getBookClass());
		// Keeps the first ten characters of the expiry string; a value shorter than ten characters
		// throws StringIndexOutOfBoundsException, and a null value throws NullPointerException.
		holder.expiry_date.setText("到期时间："+item.getExpiryDate().substring(0,10));
		return convertView;
	}
	
	static class BorrowBookViewHolder {
		ImageView work_borrow_book_cover;
		TextView work_borrow_book_name;
		TextView work_borrow_auth;
		TextView work_borrow_type;
		TextView expiry_date;
	}
}
