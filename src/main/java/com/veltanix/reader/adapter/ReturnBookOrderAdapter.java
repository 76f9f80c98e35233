/*
 * Renders return-book orders as rows from my_order_items, one per ApplyInfo. Each bind parses two
 * JSON strings held by the ApplyInfo: an object carrying the return apply id and apply time, and
 * an array of ReturnBookInfo. From these it draws the first book's cover, the order number, the
 * apply time and a count badge for orders with more than one book. It also draws a QR code built
 * from the apply id. Parsing and QR generation run again on every bind, since nothing is cached
 * beyond the views.
 */
package com.veltanix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.WriterException;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.constants.Common;
import com.veltanix.entity.ApplyInfo;
import com.veltanix.entity.ReturnBookInfo;

import java.util.List;

public class ReturnBookOrderAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ApplyInfo> pData;

	public ReturnBookOrderAdapter(Context context, List<ApplyInfo> mData){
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
		// The holder caches the nine child views of a row, created once per inflated view and read
		// back from the tag on reuse.
		MyOrderViewHolder viewHolder;
		if (convertView ==null) {
			viewHolder = new MyOrderViewHolder();
			convertView = mInflater.inflate(R.layout.my_order_items, null);
			
			viewHolder.order_number_textview = (TextView)convertView.findViewById(R.id.order_number_textview);
			viewHolder.book_name_image = (ImageView)convertView.findViewById(R.id.book_name_image);
			viewHolder.single_time_textview = (TextView)convertView.findViewById(R.id.single_time_textview);
			viewHolder.in_library_book_textview = (TextView)convertView.findViewById(R.id.in_library_book_textview);
			viewHolder.scan_mark_img = (ImageView)convertView.findViewById(R.id.scan_mark_img);
			viewHolder.order_book_count = (TextView)convertView.findViewById(R.id.order_book_count);
			viewHolder.single_date_textview = (TextView)convertView.findViewById(R.id.single_date_textview);
			viewHolder.in_library_textview = (TextView)convertView.findViewById(R.id.in_library_textview);
			viewHolder.sure_code = (TextView)convertView.findViewById(R.id.sure_code);
			
			convertView.setTag(viewHolder);
			
		}else {
			viewHolder = (MyOrderViewHolder)convertView.getTag();
		}
		
		ApplyInfo applyInfo = pData.get(position);
		// The apply info object is read for the keys "BookReturnApplyId" and "ApplyTime".
		JSONObject json = JSON.parseObject(applyInfo.getApplyInfo());
		List<ReturnBookInfo> infos = JSONArray.parseArray(applyInfo.getBookInfo(), ReturnBookInfo.class);
		
		viewHolder.order_number_textview.setText("还书单号："+json.getString("BookReturnApplyId"));
		// Reading element 0 requires the book array to hold at least one entry; an empty array
		// throws here.
		ImageLoader.getInstance().displayImage("http://www.bookclub.example"+infos.get(0).getBookCover(), viewHolder.book_name_image);
		// The date view is hidden; the apply time goes into in_library_book_textview, with fixed
		// label texts for the time and the confirmation code.
		viewHolder.single_date_textview.setVisibility(View.INVISIBLE);
		viewHolder.in_library_book_textview.setText(json.getString("ApplyTime"));
		viewHolder.in_library_textview.setText("下单时间  :");
		viewHolder.sure_code.setText("还书确认码");
		
		// Example: an order of 3 books shows a badge of "3"; a single-book order hides the badge.
		if (infos.size()>1) {
			viewHolder.order_book_count.setVisibility(View.VISIBLE);
			viewHolder.order_book_count.setText(String.valueOf(infos.size()));
		}else {
			viewHolder.order_book_count.setVisibility(View.INVISIBLE);
		}
		// Common.CreateTwoDCode turns the apply id into a QR bitmap; on WriterException the trace
		// is printed and the image view is left unchanged.
		try {
			viewHolder.scan_mark_img.setImageBitmap(Common.CreateTwoDCode(json.getString("BookReturnApplyId")));
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	static class MyOrderViewHolder{
		TextView order_number_textview;//订单号
		ImageView book_name_image;//书籍封面
		TextView single_time_textview;
		TextView in_library_book_textview;
		ImageView scan_mark_img;//扫描二维码
		TextView order_book_count;//借阅书籍的数量
		TextView single_date_textview;
		TextView in_library_textview;
		TextView sure_code;//取书还书确认码
	}

}
