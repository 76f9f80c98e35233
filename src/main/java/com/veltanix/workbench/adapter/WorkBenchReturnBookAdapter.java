/*
 * Renders borrowed books as list rows, reusing inflated views through a tagged holder. For each
 * book it loads the cover from a fixed host plus the stored cover path and fills in name, author
 * and class text. It also shows an overdue message computed from the remaining days, and shows the
 * scan label only for scanned books.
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

public class WorkBenchReturnBookAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<BookInfo> pData;

	public WorkBenchReturnBookAdapter(Context pContext, List<BookInfo> pData) {
		mInflater = (LayoutInflater) pContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Positions double as ids, so an item's id changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BorrowBookViewHolder holder;
		if (convertView == null) {
			holder = new BorrowBookViewHolder();
			convertView = mInflater.inflate(
					R.layout.workbench_newreturnbook_item, null);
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
			holder.scan_flag = (TextView) convertView
					.findViewById(R.id.scan_flag);

			convertView.setTag(holder);
		} else {
			holder = (BorrowBookViewHolder) convertView.getTag();
		}
		BookInfo bookInfo = pData.get(position);
		ImageLoader.getInstance().displayImage(
				"http://www.bookstation.example" + bookInfo.getBookCover(),
				holder.work_borrow_book_cover);
		holder.work_borrow_book_name.setText(bookInfo.getBookName());
		holder.work_borrow_auth.setText(bookInfo.getBookAuthor());
		holder.work_borrow_type.setText(bookInfo.getBookClass());

		// Zero or more remaining days shows the not-overdue text; a negative count is negated for
		// display, e.g. -3 shows overdue by 3 days.
		if (bookInfo.getRemainDay() >= 0)
			holder.expiry_date.setText("未超期");
		else
			holder.expiry_date.setText("超期" + (-bookInfo.getRemainDay()) + "天");

		// Both branches are needed because recycled rows keep the previous book's visibility; GONE
		// also removes the label's space.
		if(bookInfo.isScanFlag()){			
			holder.scan_flag.setVisibility(View.VISIBLE);
		} else {
			holder.scan_flag.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Created once per inflated row and stored as its tag, so findViewById runs only on first
	 * inflation.
	 */
	static class BorrowBookViewHolder {
		ImageView work_borrow_book_cover;
		TextView work_borrow_book_name;
		TextView work_borrow_auth;// 作者
		TextView work_borrow_type;// 图书种类
		TextView expiry_date;// 超期状态
		TextView scan_flag;
	}
}
