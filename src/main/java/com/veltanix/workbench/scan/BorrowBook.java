/*
 * Confirms a book loan, in one of two modes picked by whether the launching intent carries an
 * "info" book list. Without the list (personal mode), it loads a layout with order state and
 * confirm code, fetches the order named by "resultString" from a web service, shows its books and
 * confirms that order on button press. With the list (company mode), it uses a company layout,
 * fetches card details for the application's workbench card id, lists the books from the intent
 * and submits them for confirmation. Every task shows the shared dialog first, dismisses it on
 * return and parses the reply only when WorkbenchUtiles.checkReturnCode returns false.
 */
package com.veltanix.workbench.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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
import com.veltanix.http.HttpConnect;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.adapter.BorrowBookAdapter;
import com.veltanix.workbench.adapter.CompanyBorrowBookAdapter;

import java.util.List;

/**
 * 确认借单
 */
public class BorrowBook extends Activity implements android.view.View.OnClickListener {

	/**
	 * Source of the manager id, manager key, library id and workbench card id used by the tasks;
	 * assigned in findView1/findView2 before any task starts.
	 */
	private TomatoApplication mApp;
	/** Title */
	private ImageView cancel;
	private TextView title;
	private DialogUtils mDialogUtils;
	/** 借阅信息 */
	private TextView borrow_cardId;
	private TextView borrow_uesr_name;
	/**
	 * Only found in personal mode; findView2 leaves this and borrow_confirm_code null, and only
	 * personal-mode tasks write to them.
	 */
	private TextView borrow_order_state;
	private TextView inlibrary_name;
	private TextView borrow_period;
	private TextView borrow_confirm_code;
	private TextView borrow_book_count;
	private NestListView borrow_book_lv;
	private Button borrow_confirm_btn;

	private ScrollView scrollView;

	private BorrowBookAdapter adapter;
	/**
	 * Order key from the intent, appended as the last URL path segment in both personal-mode
	 * requests.
	 */
	private String resultString;

	private CompanyBorrowBookAdapter adapter2;

	/**
	 * Book list from the intent; non-null selects company mode, where it feeds both the displayed
	 * list and the confirm request.
	 */
	private List<BookInfo> info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		resultString = bundle.getString("resultString");
		info = (List<BookInfo>) bundle.getSerializable("info");
		// The mode is fixed here once per creation; the layout and the task pair that follow both
		// depend on it.
		if (info == null) {
			setContentView(R.layout.work_bench_borrow_book);
			findView1();
		} else if (info != null) {
			setContentView(R.layout.workbenchcompany_borrowbook);
			findView2();
			WorkbenchUtiles.changeToCompanyTitle(this, null);
		}
	}

	/** 初始化版面 */
	private void findView1() {

		scrollView = (ScrollView) findViewById(R.id.workbench_borrowbook_scrollview);
		mApp = (TomatoApplication) getApplication();
		/** Title */
		cancel = (ImageView) findViewById(R.id.title_left_button);
		cancel.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title_text);
		title.setText("借阅单");

		mDialogUtils = new DialogUtils(BorrowBook.this);

		/** 借阅信息 */
		borrow_cardId = (TextView) findViewById(R.id.borrow_cardId);
		borrow_uesr_name = (TextView) findViewById(R.id.borrow_uesr_name);
		borrow_order_state = (TextView) findViewById(R.id.borrow_order_state);
		inlibrary_name = (TextView) findViewById(R.id.inlibrary_name);
		borrow_period = (TextView) findViewById(R.id.borrow_period);
		borrow_confirm_code = (TextView) findViewById(R.id.borrow_confirm_code);
		borrow_book_count = (TextView) findViewById(R.id.borrow_book_count);
		borrow_book_lv = (NestListView) findViewById(R.id.borrow_book_lv);
		borrow_confirm_btn = (Button) findViewById(R.id.borrow_confirm_btn);

		// A transparent selector, so pressed rows get no highlight.
		borrow_book_lv.setSelector(new ColorDrawable(0));

		// Started only after every view is found, since onPostExecute writes into those views.
		new GetOrderInfoTask().execute();

		borrow_confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ConfirmOrderTask().execute();
			}
		});
	}

	/** 初始化版面 */
	private void findView2() {

		// Same setup as findView1, minus the order-state and confirm-code views, which the company
		// layout does not use.
		scrollView = (ScrollView) findViewById(R.id.workbench_borrowbook_scrollview);
		mApp = (TomatoApplication) getApplication();
		/** Title */
		cancel = (ImageView) findViewById(R.id.title_left_button);
		cancel.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title_text);
		title.setText("确认借书");

		mDialogUtils = new DialogUtils(BorrowBook.this);

		/** 借阅信息 */
		borrow_cardId = (TextView) findViewById(R.id.borrow_cardId);
		borrow_uesr_name = (TextView) findViewById(R.id.borrow_uesr_name);
		inlibrary_name = (TextView) findViewById(R.id.inlibrary_name);
		borrow_period = (TextView) findViewById(R.id.borrow_period);
		borrow_book_count = (TextView) findViewById(R.id.borrow_book_count);
		borrow_book_lv = (NestListView) findViewById(R.id.borrow_book_lv);
		borrow_confirm_btn = (Button) findViewById(R.id.borrow_confirm_btn);

		borrow_book_lv.setSelector(new ColorDrawable(0));

		// Company mode gets its books from the intent, so this request only supplies the
		// card-holder details.
		new CompanyGetBorrowBookInfoTask().execute();

		borrow_confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new CompanyConfirmBorrowTask().execute();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title's back icon goes through onBackPressed, so it asks for the same confirmation
		// as the hardware back key.
		case R.id.title_left_button:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * super is not called, so leaving happens only through the positive button's finish();
	 * setCancelable(false) keeps the dialog up until a button is pressed.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("提示");
		builder.setMessage(R.string.workbench_string54);
		builder.setPositiveButton(R.string.workbench_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				BorrowBook.this.finish();
			}
		});
		// A null listener means the negative button just closes the dialog and stays on the
		// screen.
		builder.setNegativeButton(R.string.workbench_cancel, null);
		builder.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the end calls in onPause using the same string resource, so each visible
		// period is bracketed by a begin and an end.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng9));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng9));
		WorkbenchUtiles.youMentTimeEnd(this);
	}

	/** 获取借阅订单信息 */
	class GetOrderInfoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Path segments are manager id, manager key, library id, order key; e.g. ids 7, k, 3
			// and key A1 give .../GetOrderInfo/7/k/3/A1.
			String url = "https://api.library-service.example/InLibraryConsole/Order/GetOrderInfo/" + mApp.getManagerId() + "/"
					+ mApp.getManagerKey() + "/" + mApp.getInLibraryId() + "/" + resultString;
			// Runs off the UI thread, so it only returns the raw reply; all view updates wait for
			// onPostExecute.
			return HttpConnect.doGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			if (!WorkbenchUtiles.checkReturnCode(BorrowBook.this, result)) {
				// The order fields sit under the "oResultContent" object of the reply.
				JSONObject obj = JSON.parseObject(result).getJSONObject("oResultContent");
				// This local list shadows the field, so the field stays null and the screen stays
				// in personal mode.
				List<BookInfo> info = JSON.parseArray(obj.getString("Books"), BookInfo.class);
				borrow_cardId.setText(obj.getString("CardId"));
				// Name and gender are shown joined by "**", e.g. "Li" and "F" give "Li**F".
				borrow_uesr_name.setText(obj.getString("Name") + "**" + obj.getString("Gender"));
				borrow_order_state.setText(obj.getString("OrderState"));
				inlibrary_name.setText(obj.getString("InLibraryName"));
				// The period is shown with a days suffix, e.g. BorrowPeriod 30 gives "30天".
				borrow_period.setText(obj.getString("BorrowPeriod") + "天");
				borrow_confirm_code.setText(obj.getString("OrderId"));
				// Full-width parentheses, e.g. three books give "（3）"; company mode uses ASCII
				// ones.
				borrow_book_count.setText("（" + info.size() + "）");
				adapter = new BorrowBookAdapter(BorrowBook.this, info);
				borrow_book_lv.setAdapter(adapter);
				// Scrolls back to the top once the list is filled, so the card details are in
				// view.
				scrollView.smoothScrollTo(0, 0);
			}
		}
	}

	/** 确认借阅订单 */
	class ConfirmOrderTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "https://api.library-service.example/InLibraryConsole/Order/ConfirmOrder/" + mApp.getManagerId() + "/"
					+ mApp.getManagerKey() + "/" + mApp.getInLibraryId() + "/" + resultString;
			return HttpConnect.doGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			if (!WorkbenchUtiles.checkReturnCode(BorrowBook.this, result)) {
				JSONObject obj = JSON.parseObject(result);
				// Only code 200 sets the refresh flag, shows the success toast and closes the
				// screen; any other code leaves the screen open with nothing shown by this method.
				if (obj.getIntValue("iResultCode") == 200) {
					WorkbenchUtiles.NEEDTOREFRESH = true;
					ToastUtils.show(BorrowBook.this, R.string.workbench_string59);
					BorrowBook.this.finish();
				}
			}
		}
	}

	/** 企业借书 */
	class CompanyGetBorrowBookInfoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The card is identified by the workbench card id held by the application.
			return WorkBenchLogic.checkIdGoToBorrow(mApp.getWorkbenchcardId());
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			if (!WorkbenchUtiles.checkReturnCode(BorrowBook.this, result)) {
				JSONObject obj = JSON.parseObject(result).getJSONObject("oResultContent");
				borrow_cardId.setText(obj.getString("CardId"));
				borrow_uesr_name.setText(obj.getString("Name") + "**" + obj.getString("Gender"));
				inlibrary_name.setText(obj.getString("InLibraryName"));
				borrow_period.setText(obj.getString("BorrowPeriod") + "天");
				// The count comes from the intent list, not from the reply, e.g. two passed books
				// give "(2)".
				borrow_book_count.setText("(" + info.size() + ")");
				adapter2 = new CompanyBorrowBookAdapter(BorrowBook.this, info);
				borrow_book_lv.setAdapter(adapter2);
				scrollView.smoothScrollTo(0, 0);
			}
		}
	}

	/** 企业确认借书 */
	class CompanyConfirmBorrowTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Submits the intent's book list together with the workbench card id.
			return WorkBenchLogic.companyConfirmBorrowBook(info, mApp.getWorkbenchcardId());
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			if (!WorkbenchUtiles.checkReturnCode(BorrowBook.this, result)) {
				JSONObject obj = JSON.parseObject(result);
				// Same success rule as the personal confirm: only code 200 sets the flag, toasts
				// and finishes.
				if (obj.getIntValue("iResultCode") == 200) {
					ToastUtils.show(BorrowBook.this, R.string.workbench_string59);
					WorkbenchUtiles.NEEDTOREFRESH = true;
					BorrowBook.this.finish();
				}
			}
		}
	}

}
