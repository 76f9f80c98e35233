/*
 * Fills the rows of a borrowing-history list. Each order shows its order number, a cover image,
 * creation time and pickup library. It also shows a book count when more than one book was
 * borrowed, and a two-dimensional code built from the order id. The cover loads asynchronously
 * through Universal Image Loader. The code bitmap is built on the calling thread by
 * Common.CreateTwoDCode on every bind, and its WriterException is caught. Rows reuse a holder
 * stored in the view tag.
 */
package com.veltanix.reader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.constants.Common;
import com.veltanix.entity.MyOrderInfo;

import java.util.List;

/**
 * 历史借阅适配器
 * 
 */
public class MyOrderAdapter extends BaseAdapter {	
	private LayoutInflater mInflater;
	private List<MyOrderInfo> pData;
	
	public MyOrderAdapter(Context context, List<MyOrderInfo> mData) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pData = mData;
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyOrderViewHolder holder;
		if (convertView == null) {
			holder = new MyOrderViewHolder();
			convertView = mInflater.inflate(R.layout.my_order_items,null);
			holder.order_number_textview = (TextView) convertView
					.findViewById(R.id.order_number_textview);
			holder.book_name_image = (ImageView) convertView
					.findViewById(R.id.book_name_image);
			holder.single_time_textview = (TextView) convertView
					.findViewById(R.id.single_time_textview);
			holder.in_library_book_textview = (TextView) convertView
					.findViewById(R.id.in_library_book_textview);
			holder.scan_mark_img = (ImageView) convertView
					.findViewById(R.id.scan_mark_img);
			holder.order_book_count = (TextView) convertView
					.findViewById(R.id.order_book_count);
			convertView.setTag(holder);
		} else {
			holder = (MyOrderViewHolder) convertView.getTag();
		}
		MyOrderInfo info = pData.get(position);
		// The order id is shown after a fixed label reading "borrow order number".
		holder.order_number_textview.setText("借阅单号："+info.getOrderId());
		ImageLoader.getInstance().displayImage("http://www.booklending.example" + info.getBookCover(),holder.book_name_image);
		holder.single_time_textview.setText(info.getCreateTime()); 
		holder.in_library_book_textview.setText(info.getInLibraryName());
		// The count badge appears only above one book, so a total of 3 shows "3"; for one or zero
		// the badge is invisible but still takes its space.
		if(info.getTotalNumberOfBorrowBooks()>1) {
			holder.order_book_count.setVisibility(View.VISIBLE);
			holder.order_book_count.setText(String.valueOf(info.getTotalNumberOfBorrowBooks()));
		} else {
			holder.order_book_count.setVisibility(View.INVISIBLE);
		}
		
		try {
			// The code is rebuilt on each bind, recycled rows included, so it tracks this row's
			// order id. If encoding fails, the stack trace is printed and the image view keeps
			// what it showed before.
			Bitmap mBitmap = Common.CreateTwoDCode(info.getOrderId());		
			holder.scan_mark_img.setImageBitmap(mBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Holder for the six child views of an order row.
	 */
	static class MyOrderViewHolder {
		TextView order_number_textview;	//订单号窗口
		ImageView book_name_image;	//书籍图片
		TextView single_time_textview;
		TextView in_library_book_textview;
		ImageView scan_mark_img;
		TextView order_book_count;
	}
}
