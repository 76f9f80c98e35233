/*
 * Shows a multi-book return order and confirms the return of the books that have been scanned.
 * onCreate parses the requestResult extra into json, and reset fills the header from ApplyInfo and
 * the static datas list from the BookInfo array. checkButtonType enables the confirm button when
 * any book is scanned and the scan button while any book is still unscanned. onResume reruns it
 * and refreshes the list each time the screen comes back, for example from CirculateScan.
 * Long-pressing a row offers to drop it, and confirming posts the scanned books' ids and codes
 * through ConfirmOrderTask.
 */
package com.veltanix.workbench.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.NestListView;
import com.green.tomato.R;
import com.veltanix.TomatoApplication;
import com.veltanix.entity.BookInfo;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.adapter.WorkBenchReturnBookAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 多本还书界面
 *
 */
public class ReturnBookOrder extends Activity implements View.OnClickListener,AdapterView.OnItemLongClickListener {
	private ImageView cancel;
	private TomatoApplication mApp;
	private ScrollView scrollView;
	private TextView borrow_confirm_code,borrow_book_count;
	private TextView borrow_cardId,borrow_uesr_name,borrow_order_state;
	private NestListView borrow_book_lv;
	private WorkBenchReturnBookAdapter adapter;
	/**
	 * Public and static, so the same list can be reached from outside this activity; reset
	 * replaces it, and the adapter, checkButtonType and the confirm handler all read it.
	 */
	public static List<BookInfo> datas;
	private JSONObject json;
	private String requestResult;
	private String resultString;
	private DialogUtils mDialogUtils;
	private Button scanBook;
	private Button borrow_confirm_btn;
	/**
	 * One builder is shared by the partial-confirm dialog and the back-press dialog; each use sets
	 * its own title, message and buttons before calling show.
	 */
	private AlertDialog.Builder builder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Parsed before the views exist; reset later reads ApplyInfo and BookInfo from it.
		json = JSON.parseObject(getIntent().getExtras().getString("requestResult"));
		setContentView(R.layout.workbench_returnbookorder);
		findView();
		// reset writes into the views that findView looks up, so it must come second.
		reset();
	}

	private void findView() {
		builder=new AlertDialog.Builder(this);
		mApp = (TomatoApplication) getApplication();
		cancel = (ImageView) findViewById(R.id.title_left_button);
		((TextView)findViewById(R.id.title_text)).setText("还书详情");
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		mDialogUtils = new DialogUtils(this);
		borrow_cardId = (TextView) findViewById(R.id.borrow_cardId);
		borrow_uesr_name = (TextView) findViewById(R.id.borrow_uesr_name);
		borrow_order_state = (TextView) findViewById(R.id.borrow_order_state);
		borrow_confirm_code = (TextView) findViewById(R.id.borrow_confirm_code);
		borrow_book_count = (TextView) findViewById(R.id.borrow_book_count);
		borrow_book_lv = (NestListView) findViewById(R.id.borrow_book_lv);
		
		scanBook = (Button) findViewById(R.id.workbench_goscancode);
		scrollView = (ScrollView) findViewById(R.id.scrollView);

		borrow_confirm_btn = (Button) findViewById(R.id.borrow_confirm_btn);
		
		//去除ListView的黄色按钮背景
		borrow_book_lv.setSelector(new ColorDrawable(0));
		
		cancel.setOnClickListener(this);
		scanBook.setOnClickListener(this);
		borrow_confirm_btn.setOnClickListener(this);
	}
	
	public void reset(){
		JSONObject obj1 = JSON.parseObject(json.getString("ApplyInfo"));
		borrow_cardId.setText(obj1.getString("CardId"));
		borrow_uesr_name.setText(obj1.getString("UserRealName"));
		borrow_order_state.setText(obj1.getString("StatusText"));
		// The apply id shown here is read back from this TextView as the order id when confirming.
		borrow_confirm_code.setText(obj1.getString("BookReturnApplyId"));
		
		// Each call to reset parses a fresh list from BookInfo, so any scan flags set on the
		// previous list are lost.
		datas = JSON.parseArray(json.getString("BookInfo"), BookInfo.class);
		// The count is shown in full-width brackets, so three books give （3）.
		borrow_book_count.setText("（"+datas.size()+"）");
		adapter = new WorkBenchReturnBookAdapter(this, datas);
		borrow_book_lv.setAdapter(adapter);
		borrow_book_lv.setOnItemLongClickListener(this);
		scrollView.smoothScrollTo(0, 0);
	}
	
	/**
	 * 判断按钮类型
	 */
	public void checkButtonType(){
		// Counts books whose scan flag is set. With 5 books and 2 scanned, both buttons are
		// enabled. With all 5 scanned the scan button is disabled, and with none scanned the
		// confirm button is disabled. An empty list disables both.
		int flag=0;
		for (BookInfo entity : datas) {
			if (entity.isScanFlag()) {
				flag++;
			}
		}
		if (flag > 0) {
			borrow_confirm_btn.setBackgroundResource(R.drawable.button_return_select);
			borrow_confirm_btn.setClickable(true);
		}else{
			borrow_confirm_btn.setBackgroundResource(R.drawable.back_cart_up);
			borrow_confirm_btn.setClickable(false);
		}
		if (flag < datas.size()) {
			scanBook.setBackgroundResource(R.drawable.button_return_select);
			scanBook.setClickable(true);
		}else {
			scanBook.setBackgroundResource(R.drawable.back_cart_up);
			scanBook.setClickable(false);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		delete(position);
		// Returning false reports the long press as not consumed.
		return false;
	}
	
	/**
	 * 删除列表中的图书
	 */
	private void delete(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定删除？");
		builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removes the row by the pressed position, then updates the count, the buttons and
				// the list so all of them match datas again.
				datas.remove(position);
				borrow_book_count.setText("("+datas.size()+")");
				checkButtonType();
				adapter.notifyDataSetChanged();
			}
		});
		// The cancel button only closes the dialog.
		builder.setPositiveButton("取消", null);
		builder.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			onBackPressed();
			break;
		case R.id.workbench_goscancode:
			Intent scanCode = new Intent(this, CirculateScan.class);
			// Scanning happens in CirculateScan; when this screen comes back, onResume reruns
			// checkButtonType against datas.
			scanCode.putExtra("flag", 5);
			startActivity(scanCode);
			break;
		case R.id.borrow_confirm_btn:
			// Only scanned books go into the request, each as a BookId and BookCode pair.
			final List<JsonEntity> list = new ArrayList<JsonEntity>();
			for (BookInfo entity : datas) {
				if (entity.isScanFlag()) {
					list.add( new JsonEntity(entity.getBookId(), entity.getBookCode()));
				}
			}
			// If any book is unscanned the user must choose: 继续确认 sends only the scanned books and
			// 返回处理 just closes the dialog. For example, 4 books with 3 scanned show the prompt,
			// while 4 of 4 scanned send at once.
			if (list.size() < datas.size()) {
				builder.setCancelable(false);
				builder.setTitle("提示");
				builder.setMessage(R.string.workbench_string89);
				builder.setNegativeButton("继续确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends the order id from the header and the list as pretty-printed JSON.
						new ConfirmOrderTask().execute(borrow_confirm_code.getText().toString(),JSON.toJSONString(list, true));
						
					}
				});
				builder.setPositiveButton("返回处理", null);
				builder.show();
			}else {
				new ConfirmOrderTask().execute(borrow_confirm_code.getText().toString(),JSON.toJSONString(list, true));
			}
			break;
		}
	}
	
	/**
	 * fastjson writes these public fields under exactly these capitalised names in the request
	 * body.
	 */
	class JsonEntity{
		public String BookId;
		public String BookCode;
		public JsonEntity() {
			super();
		}
		public JsonEntity(String bookId, String bookCode) {
			super();
			BookId = bookId;
			BookCode = bookCode;
		}
		
	}
	
	class ConfirmOrderTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// params[0] is the order id and params[1] the JSON array, in the order they were
			// passed to execute.
			return WorkBenchLogic.returnBookConfirmation(params[0], params[1]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// Only code 200 acts: it sets NEEDTOREFRESH and shows a dialog that cannot be
			// cancelled, whose button closes the screen; other codes do nothing here.
			if (!WorkbenchUtiles.checkReturnCode(ReturnBookOrder.this, result)) {
				JSONObject json = JSON.parseObject(result);
				int code =json.getIntValue("iResultCode");
				switch (code) {
				case 200:
					AlertDialog.Builder builder=new AlertDialog.Builder(ReturnBookOrder.this);
					builder.setCancelable(false);
					builder.setTitle("提示");
					builder.setMessage(R.string.workbench_string88);
					builder.setNegativeButton(R.string.workbench_sure,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ReturnBookOrder.this.finish();
						
						}
					});
					builder.show();
					WorkbenchUtiles.NEEDTOREFRESH = true;
					break;

				default:
					break;
				}
			}
		}
		
	}

	@Override
	public void onBackPressed() {
		// Back, including the title's left button, asks for confirmation instead of closing at
		// once; only the positive button finishes the activity.
		builder.setCancelable(false);
		builder.setTitle("提示");
		builder.setMessage(R.string.workbench_string71);
		builder.setPositiveButton(R.string.workbench_sure,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					ReturnBookOrder.this.finish();
				}
		});
		builder.setNegativeButton(R.string.workbench_cancel, null);
		builder.show();
		
	}

	@Override
	public void onResume() {
		// Runs before super.onResume so the buttons and list reflect any scan flags changed while
		// another screen was in front.
		checkButtonType();
		adapter.notifyDataSetChanged();
		super.onResume();
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng11));
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the begin calls in onResume, using the same youmeng11 string.
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng11));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}
