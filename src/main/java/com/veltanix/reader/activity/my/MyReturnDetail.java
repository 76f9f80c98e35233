/*
 * Shows one book-return application from two JSON strings in the launching intent's extras:
 * "ApplyInfo" with the application fields and "BookInfo" with an array of the books to return.
 * findView relabels the detail layout for returns and hides its in-library row and line_text_2. It
 * then parses both strings, shows the application id as a zxing-generated code image, fills the
 * time, status and count, and calls addView to inflate one row per book into book_in_borrow.
 */
package com.veltanix.reader.activity.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.WriterException;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.entity.ReturnBookInfo;

import java.util.ArrayList;
import java.util.List;

public class MyReturnDetail extends Activity {
	public final String TAG = "MyBorrowDetails";
	private ImageView cancel;
	private TextView title;
	BaseApp mApp;
	
	private TextView order_id;  //订单号
	private ImageView sure_code_img; //确认码
	private TextView order_creat_time;; //申请时间：
	private TextView order_status;  //状态：
	private RelativeLayout in_library_rl; //线下图书
	private TextView book_count; //图书数量
	private LinearLayout book_in_borrow; //待还图书列表
	private TextView single_date_textview;
	private TextView book_mature_remind_textview;
	private TextView order_tiem_text;
	private TextView order_status_text;
	private TextView book_count_text;
	private TextView line_text_2;
	private TextView hint_text;//确认码提示信息
	
	/**
	 * Replaced by the parsed BookInfo array in findView; addView reads it, so it must run after
	 * that parse.
	 */
	List<ReturnBookInfo> info = new ArrayList<ReturnBookInfo>();
	private View itemview;
	private ImageView item_book_cover_img;
	private TextView item_book_info; //作者
	private TextView item_book_type;
	private TextView item_book_name;
	private String ApplyInfo;
	private String BookInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_borrowing_single_details_layout);
		mApp = (BaseApp)getApplication();
		
		// The launching intent must carry both "ApplyInfo" and "BookInfo" extras.
		Bundle bundle = getIntent().getExtras();
		ApplyInfo = bundle.getString("ApplyInfo");
		BookInfo = bundle.getString("BookInfo");
		
		findView();
	}

	private void findView() {
		cancel = (ImageView) findViewById(R.id.title_left_button);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("还书申请详情");
		findViewById(R.id.title_right_image).setVisibility(View.GONE);

		order_id = (TextView) findViewById(R.id.order_id);
		sure_code_img = (ImageView) findViewById(R.id.sure_code_img);
		order_creat_time = (TextView) findViewById(R.id.order_creat_time);
		order_status = (TextView) findViewById(R.id.order_status);
		in_library_rl = (RelativeLayout) findViewById(R.id.in_library_rl);
		book_count = (TextView) findViewById(R.id.book_count);
		
		book_in_borrow = (LinearLayout) findViewById(R.id.book_in_borrow);
		
		single_date_textview = (TextView) findViewById(R.id.single_date_textview);
		book_mature_remind_textview = (TextView) findViewById(R.id.book_mature_remind_textview);
		order_tiem_text = (TextView) findViewById(R.id.order_tiem_text);
		order_status_text = (TextView) findViewById(R.id.order_status_text);
		book_count_text = (TextView) findViewById(R.id.book_count_text);
		line_text_2 = (TextView) findViewById(R.id.line_text_2);
		hint_text = (TextView) findViewById(R.id.hint_text);
		
		hint_text.setText(R.string.return_hint_message);
		single_date_textview.setText("还书确认码");
		book_mature_remind_textview.setText("还书单号：");
		order_tiem_text.setText("申请时间：");
		order_status_text.setText("状态：  ");
		book_count_text.setText("待还图书：");
		in_library_rl.setVisibility(View.GONE);
		line_text_2.setVisibility(View.GONE);
		
		// Only the WriterException from code generation is caught. If it is thrown, the time, id,
		// status, count and book rows are never filled, even though info is already parsed.
		try {
			//解析申请信息
			JSONObject json = JSON.parseObject(ApplyInfo);
			String BookReturnApplyId = json.getString("BookReturnApplyId");
			info = JSONArray.parseArray(BookInfo, ReturnBookInfo.class);
			// The application id is the content of the code image that Common.CreateTwoDCode
			// builds.
			sure_code_img.setImageBitmap(Common.CreateTwoDCode(BookReturnApplyId));
			order_creat_time.setText(json.getString("ApplyTime"));
			order_id.setText(BookReturnApplyId);
			order_status.setText(json.getString("StatusText"));
			// Count in full-width brackets, e.g. three books give "（3）".
			book_count.setText("（" + info.size() + "）");
			addView();
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void addView() {
		//遍历待还图书
		for (int i = 0; i < info.size(); i++) {
			ReturnBookInfo data = info.get(i);
			
			// Inflated with no parent, then attached by addView; after the loop, itemview and the
			// item_* fields refer only to the last row.
			itemview = View.inflate(this, R.layout.my_borrow_book_item, null);
			itemview.setId(i);
			book_in_borrow.addView(itemview); //不断向待还图书列表中添加view,在R.layout.my_borrow_book_item这个view中设置数据
			//图书书皮图片
			item_book_cover_img = (ImageView) itemview.findViewById(R.id.item_book_cover_img);
			// The cover value is appended to the site base address, so it must be a relative path.
			ImageLoader.getInstance().displayImage(
					"http://www.reader-service.example/"+data.getBookCover(), item_book_cover_img);
			
			item_book_info = (TextView) itemview.findViewById(R.id.item_book_info);
			item_book_info.setText(data.getBookAuthor()); //设置作者
			
			item_book_type = (TextView) itemview.findViewById(R.id.item_book_type);
			item_book_type.setText(data.getBookClass()); //设置图书分类
			
			item_book_name = (TextView) itemview.findViewById(R.id.item_book_name);
			item_book_name.setText(data.getBookName()); //设置书名
		}
	}

}
