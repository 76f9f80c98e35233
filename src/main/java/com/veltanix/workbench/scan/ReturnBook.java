/*
 * Shows the details of one book being returned and lets the user confirm the return. onCreate
 * reads two intent extras. resultString is a JSON reply whose oResultContent object fills the
 * cover, text fields and overdue label. scanResult is sent back with the CardId when the confirm
 * button starts CompanyConfirmReturnBookTask. That task runs the WorkBenchLogic call off the main
 * thread; on result code 200 it sets WorkbenchUtiles.NEEDTOREFRESH, shows a toast and closes the
 * screen.
 */
package com.veltanix.workbench.scan;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.TomatoApplication;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

/**
 * 还书详情 (单本还书)
 */
public class ReturnBook extends Activity implements View.OnClickListener{
	
	private TomatoApplication mApp;
	private DialogUtils mDialogUtils;
	private ImageView return_book_cover;
	private TextView return_book_name;
	private TextView return_book_author;
	private TextView return_book_type;
	private TextView return_book_publisher;
	private TextView return_book_cardId;
	private TextView borrower_name;
	private TextView borrow_deadline;
	private Button btn_return_ok;
	
	/**
	 * Raw JSON reply from the intent, parsed once in findView.
	 */
	private String resultString;
	/**
	 * CardId taken from the parsed reply and kept for the confirm request.
	 */
	private String id;
	private String scanResult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.return_book_layout);
		mApp = (TomatoApplication) getApplication();
		resultString = getIntent().getStringExtra("resultString");
		scanResult = getIntent().getStringExtra("scanResult");
		
		// Must run after the extras are read, because findView parses resultString; the button
		// styling below also needs btn_return_ok, which findView assigns.
		findView();
		// 设置企业版按钮的样式
		WorkbenchUtiles.changeToCompanyBlueButton(btn_return_ok);
		WorkbenchUtiles.changeToCompanyTitle(this, null);
	}

	private void findView() {
		findViewById(R.id.title_left_button).setOnClickListener(this);
		((TextView)findViewById(R.id.title_text)).setText("还书详情");
		
		mDialogUtils = new DialogUtils(this);
		return_book_cover = (ImageView)findViewById(R.id.return_book_cover);
		return_book_name = (TextView)findViewById(R.id.return_book_name);
		return_book_type = (TextView)findViewById(R.id.return_book_type);
		return_book_publisher = (TextView)findViewById(R.id.return_book_publisher);
		return_book_cardId = (TextView)findViewById(R.id.return_book_cardId);
		borrower_name = (TextView)findViewById(R.id.borrower_name);
		borrow_deadline = (TextView)findViewById(R.id.borrow_deadline);
		btn_return_ok = (Button)findViewById(R.id.btn_return_ok);
		return_book_author = (TextView)findViewById(R.id.return_book_author);
		
		btn_return_ok.setOnClickListener(this);
		
		// Every later getString reads this object, so a resultString without oResultContent fails
		// here before any field is filled.
		JSONObject obj = JSON.parseObject(resultString).getJSONObject("oResultContent");
		// The cover value is appended to a fixed base address, so it is expected to be a path.
		ImageLoader.getInstance().displayImage("http://www.library-app.example" + obj.getString("bookCover"), return_book_cover);
		return_book_name.setText(obj.getString("BookName"));
		return_book_author.setText(obj.getString("BookAuthor"));
		return_book_type.setText(obj.getString("BookClass"));
		return_book_publisher.setText(obj.getString("Publisher"));
		return_book_cardId.setText(obj.getString("CardId"));
		id = obj.getString("CardId");
		// Name and gender are joined with two asterisks between them.
		borrower_name.setText(obj.getString("Name") + "**" + obj.getString("Gender"));
		// 判断超期天数
		int time = Integer.parseInt(obj.getString("BorrowExpires"));
		// BorrowExpires is signed: a negative value counts overdue days and is shown as a positive
		// number, so -3 becomes 已超期3天, while zero or above shows 未超期; a missing or non-numeric
		// value makes parseInt throw.
		if (time < 0) {
			borrow_deadline.setText("已超期"+(-time)+"天");
		} else {
			borrow_deadline.setText("未超期");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.btn_return_ok:
			// A new task is created on each click because an AsyncTask instance can run only once.
			new CompanyConfirmReturnBookTask().execute();
			break;
		}
	}
	
	/**
	 * 企业版确认还书任务
	 */
	class CompanyConfirmReturnBookTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}
		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread; scanResult comes from the intent and id from the parsed
			// CardId.
			return WorkBenchLogic.companyConfirmReturnBook(scanResult, id);
		}
		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// The reply is parsed only when checkReturnCode returns false, and only code 200 acts;
			// any other code leaves the screen open with nothing more done here.
			if (!WorkbenchUtiles.checkReturnCode(ReturnBook.this, result)) {
				JSONObject json = JSON.parseObject(result);
				int code =json.getIntValue("iResultCode");
				switch (code) {
				case 200:
					WorkbenchUtiles.NEEDTOREFRESH = true;
					ToastUtils.show(ReturnBook.this, R.string.workbench_string60);
					finish();
					break;
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// These begin calls are paired with the end calls in onPause, using the same youmeng10
		// string.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng10));
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng10));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}
