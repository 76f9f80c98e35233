/*
 * Binds a list of current borrowing records to Android list rows. Each row shows the cover image,
 * loaded asynchronously through Universal Image Loader from a fixed host prefix joined to the
 * record's cover path, along with the book name, author, category, pickup library and borrow time.
 * Rows are recycled: the child views of a newly inflated row are looked up once and kept in a
 * holder stored as the view's tag, so later binds only reset text and image. The adapter keeps the
 * list reference it was given, so the owner can change that list and then call
 * notifyDataSetChanged.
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
import com.veltanix.entity.BorrowingRecordInfo;

import java.util.List;

/**
 * 当前借阅适配器
 * 
 */
public class BorrowingRecordAdapter extends BaseAdapter {	
	private LayoutInflater mInflater;
	private List<BorrowingRecordInfo> pData;
	
	public BorrowingRecordAdapter(Context context, List<BorrowingRecordInfo> mData) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pData = mData;
	}

	@Override
	public int getCount() {
		// The row count is the size of the list given to the constructor, so that list must not be
		// null.
		return pData.size();
	}

	@Override
	public Object getItem(int position) {
		return pData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids follow positions rather than records if the
		// list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BorrowingRecordViewHolder holder;
		if (convertView == null) {
			holder = new BorrowingRecordViewHolder();
			convertView = mInflater.inflate(R.layout.borrowing_record_item,null);
			holder.borrow_book_name = (TextView) convertView
					.findViewById(R.id.borrowing_book_name);
			holder.borrow_book_cover = (ImageView) convertView
					.findViewById(R.id.borrowing_book_cover);
			holder.book_auth = (TextView) convertView
					.findViewById(R.id.borrowing_book_auth);
			holder.book_type = (TextView) convertView
					.findViewById(R.id.borrowing_book_type);
			holder.in_library = (TextView) convertView
					.findViewById(R.id.borrowing_in_library);
			holder.borrow_time_text = (TextView) convertView
					.findViewById(R.id.borrowing_time_text);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder set when it was first inflated, so the six
			// view lookups are not repeated.
			holder = (BorrowingRecordViewHolder) convertView.getTag();
		}
		BorrowingRecordInfo info = pData.get(position);
		// The cover path is relative and is joined to the fixed host prefix; the loader fetches it
		// off the UI thread and sets it on this row's image view when done.
		ImageLoader.getInstance().displayImage("http://www.booklending.example" + info.getBookCover(),holder.borrow_book_cover);
		holder.borrow_book_name.setText(info.getBookName()); //书籍名称
		holder.book_auth.setText(info.getBookAuthor());	//作者
		holder.book_type.setText(info.getBookClass());	//类型
		holder.in_library.setText(info.getLibraryName());	//领取图书馆名称
		holder.borrow_time_text.setText(info.getBorrowTime());	//借阅时间
		return convertView;
	}
	
	/**
	 * Caches the six child views of one row; being static, it holds no reference to the adapter.
	 */
	static class BorrowingRecordViewHolder {
		TextView borrow_book_name;
		ImageView borrow_book_cover;	//图书封面照片
		TextView book_auth;
		TextView book_type;
		TextView in_library;
		TextView borrow_time_text;
	}
}
