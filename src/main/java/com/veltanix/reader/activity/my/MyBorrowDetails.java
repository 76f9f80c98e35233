/*
 * Shows one borrow order in detail. The orderId from the intent is drawn at once as a 2D code
 * image. A background task then fetches the order using the card ID and user key held by BaseApp.
 * On code 200 it fills the header fields and parses BookInfo into MyBorrowInfo objects, which it
 * appends to info. Then addView inflates one row per book into book_in_borrow. No progress dialog
 * is shown during the request.
 */
package com.veltanix.reader.activity.my;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.WriterException;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.entity.MyBorrowInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MyBorrowDetails extends Activity {

	public final String TAG = "MyBorrowDetails";
	private TextView title;
	private ImageView cancel;
	BaseApp mApp;
	private TextView order_id;
	private ImageView sure_code_img;
	private TextView order_creat_time;
	private TextView order_status;
	private TextView in_library;
	private TextView book_count;
	String orderId;
	private LinearLayout book_in_borrow;
	/**
	 * Only ever appended to, never cleared. It is filled once per onCreate, because the task is
	 * started only from findView.
	 */
	List<MyBorrowInfo> info = new ArrayList<MyBorrowInfo>();
	/**
	 * The item fields through item_book_name are reused for each row, so after addView they point
	 * at the last row's views.
	 */
	private View itemview;
	private ImageView item_book_cover_img;
	private TextView item_book_info;
	private TextView item_book_type;
	private TextView item_book_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_borrowing_single_details_layout);
		mApp = (BaseApp) getApplication();
		orderId = getIntent().getExtras().getString("orderId");
		findView();
	}

	private void findView() {
		cancel = (ImageView) findViewById(R.id.title_left_button);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("借阅单详情");
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		order_id = (TextView) findViewById(R.id.order_id);
		sure_code_img = (ImageView) findViewById(R.id.sure_code_img);
		order_creat_time = (TextView) findViewById(R.id.order_creat_time);
		order_status = (TextView) findViewById(R.id.order_status);
		in_library = (TextView) findViewById(R.id.in_library);
		book_count = (TextView) findViewById(R.id.book_count);
		book_in_borrow = (LinearLayout) findViewById(R.id.book_in_borrow);
		
		try {
			// If encoding throws, the stack trace is printed and the image keeps its layout
			// default, but the order request below still runs.
			sure_code_img.setImageBitmap(Common.CreateTwoDCode(orderId));
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
		new OrderInfoTask().execute();
		
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Walks info in order and gives each inflated row the id of its index; three books get ids 0,
	 * 1 and 2. Each row is added to the container before its child views are looked up and filled.
	 * Only books already in info appear, so this must run after info.addAll.
	 */
	private void addView() {
		for (int i = 0; i < info.size(); i++) {
			MyBorrowInfo data = info.get(i);
			itemview = View.inflate(this, R.layout.my_borrow_book_item, null);
			itemview.setId(i);
			book_in_borrow.addView(itemview);
			item_book_cover_img = (ImageView) itemview
					.findViewById(R.id.item_book_cover_img);
			// BookCover is treated as a relative path and prefixed with the site host before
			// ImageLoader loads it.
			ImageLoader.getInstance().displayImage(
					"http://www.bookapp.example/" + data.getBookCover(), item_book_cover_img);

			item_book_info = (TextView) itemview
					.findViewById(R.id.item_book_info);
			// The author, not a description, goes into item_book_info.
			item_book_info.setText(data.getBookAuthor());
			
			item_book_type = (TextView) itemview.findViewById(R.id.item_book_type);
			item_book_type.setText(data.getBookClass());

			item_book_name = (TextView) itemview
					.findViewById(R.id.item_book_name);
			item_book_name.setText(data.getBookName());
		}
	}

	class OrderInfoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The path segments are card ID, then user key, then order ID, taken from BaseApp at
			// the moment the request runs.
			String url = "https://api.bookapp.example/Borrow/Order/OrderInfo/"
					+ mApp.getCardId() + "/" + mApp.getUserKey() + "/"
					+ orderId;
			String result = HttpConnect.doGet(url);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(MyBorrowDetails.this, R.string.check_intent);
			} else {
				Log.i(TAG, "mbd result= " + result);
				com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject
						.parseObject(result);
				// A missing code reads as 0 and falls to the error toast.
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					com.alibaba.fastjson.JSONObject obj = json
							.getJSONObject("oResultContent");
					order_creat_time.setText(obj.getString("CreateTime"));
					// The order number shown is the intent value, not a field from the reply.
					order_id.setText(orderId);
					order_status.setText(obj.getString("OrderStatusText"));
					in_library.setText(obj.getString("InLibraryName"));
					book_count.setText(obj.getString("TotalNumberOfBorrowBooks"));

					// BookInfo is fetched as a JSON string and then parsed as an array of
					// MyBorrowInfo.
					List<MyBorrowInfo> mData = JSON.parseArray(obj.getString("BookInfo"),
							MyBorrowInfo.class);
					info.addAll(mData);
					addView();
				} else {
					ToastUtils.show(MyBorrowDetails.this,
							json.getString("sResultMsgCN"));
				}
			}
		}

	}

}
