/*
 * Lists the books a card holder can return, lets the user tick some or all of them, and submits
 * the ticked ones as a return application. Each onResume runs GetBookListTask, which fetches the
 * list by card id and user key. It wraps each MyRenewInfo in a map under "myReturn" and hands
 * those maps to ReturnBookListAdapter. The per-row "check" flag in the same maps is the selection
 * state: onClick and getCheckSize read it, and the select-all box and its label write it. On a
 * successful submit the cached list entry is cleared and MyReturnDetail opens with the server's
 * apply and book info.
 */
package com.veltanix.reader.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.entity.MyRenewInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.adapter.ReturnBookListAdapter;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReturnBook extends Activity implements View.OnClickListener {

	public final String TAG = "ReturnBook";

	private DialogUtils mDialogUtils;

	private ImageView cancel;
	private RelativeLayout botom_rl;
	private ListView my_renew_listview;
	private Button renew_button;
	private Button title_right_button;
	private CheckBox all_check;
	private TextView all_check_text;
	/**
	 * Books from the last successful load; cleared and refilled in GetBookListTask before infoList
	 * is rebuilt from it.
	 */
	List<MyRenewInfo> info = new ArrayList<MyRenewInfo>();
	private ReturnBookListAdapter adapter;
	/**
	 * Row maps shared with the adapter. Each map holds "myReturn" and an optional Boolean "check".
	 * Stays null until the first list response has been handled in onPostExecute.
	 */
	List<Map<String, Object>> infoList = null;
	private RelativeLayout return_book_ll;

	/**
	 * Static, so it can be reached without a reference to the activity; findView reassigns it, so
	 * it points at the most recently created instance.
	 */
	public static Handler handler;

	BaseApp mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.return_book_list);

		mApp = (BaseApp) getApplication();

		findView();

	}

	private void findView() {

		cancel = (ImageView) findViewById(R.id.title_left_button);
		botom_rl = (RelativeLayout) findViewById(R.id.botom_rl);
		my_renew_listview = (ListView) findViewById(R.id.my_renew_listview);
		renew_button = (Button) findViewById(R.id.renew_button);
		title_right_button = (Button) findViewById(R.id.title_right_button);
		all_check = (CheckBox) findViewById(R.id.all_check);
		all_check_text = (TextView) findViewById(R.id.all_check_text);
		return_book_ll = (RelativeLayout) findViewById(R.id.return_book_ll);

		title_right_button.setVisibility(View.VISIBLE);
		// The submit button starts disabled with the default background until a row is checked.
		renew_button.setBackgroundResource(R.drawable.btn_free_read_default);
		renew_button.setEnabled(false);

		cancel.setOnClickListener(this);
		renew_button.setOnClickListener(this);
		title_right_button.setOnClickListener(this);
		all_check.setOnClickListener(this);
		all_check_text.setOnClickListener(this);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message 0 unchecks select-all and leaves submit enabled only if getCheckSize
				// finds a checked row.
				case 0:
					all_check.setChecked(false);
					if (getCheckSize() > 0) {
						renew_button
								.setBackgroundResource(R.drawable.checkbox_free_read_select);
						renew_button.setEnabled(true);
					} else {
						renew_button
								.setBackgroundResource(R.drawable.btn_free_read_default);
						renew_button.setEnabled(false);
					}
					break;
				// Message 1 marks everything as selected and enables submit without rechecking the
				// rows.
				case 1:
					all_check.setChecked(true);
					renew_button
							.setBackgroundResource(R.drawable.checkbox_free_read_select);
					renew_button.setEnabled(true);
					break;
				}
			}
		};
	}

	/**
	 * Rebuilt from the checked rows on each submit click.
	 */
	private List<MyRenewInfo> checkList = null;

	/**
	 * Scans infoList for a row whose check flag is true, treating a missing flag as false. The
	 * loop breaks at the first hit, so the result is only 0 or 1 and serves as an any-checked
	 * test. Example: flags [false, true, true] give 1.
	 */
	private int getCheckSize() {
		List<MyRenewInfo> list = new ArrayList<MyRenewInfo>();

		for (Map<String, Object> map : infoList) {
			boolean check = false;
			if (map.get("check") != null) {
				check = (Boolean) map.get("check");
			}
			if (check) {
				MyRenewInfo mData = (MyRenewInfo) map.get("myReturn");
				list.add(mData);
				break;
			}
		}
		return list.size();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.title_right_button:
			Intent intent = new Intent(ReturnBook.this, MyReturnOrder.class);
			startActivity(intent);
			break;
		case R.id.renew_button:
			// Collects the checked rows, then builds a JSON array of {BookCode, BookId} objects.
			// BookId goes through Integer.valueOf, so a non-numeric id throws
			// NumberFormatException.
			checkList = new ArrayList<MyRenewInfo>();
			JSONArray arr = new JSONArray();
			// Before the list has loaded, the click does nothing.
			if (infoList != null) {
				for (Map<String, Object> map : infoList) {
					boolean check = false;
					if (map.get("check") != null) {
						check = (Boolean) map.get("check");
					}
					Log.i(TAG, "check status=" + check);
					if (check) {
						MyRenewInfo mData = (MyRenewInfo) map.get("myReturn");
						checkList.add(mData);
					}
				}

				// An empty selection only shows a toast, and no request is sent.
				if (checkList.size() == 0) {
					ToastUtils.show(ReturnBook.this, "你还没选择要还的书");
				} else {
					for (int i = 0; i < checkList.size(); i++) {
						JSONObject json = new JSONObject();
						json.put("BookCode", checkList.get(i).getBookCode());
						json.put("BookId", Integer.valueOf(checkList.get(i).getBookId()));
						arr.add(json);
					}
					Log.i(TAG, "book info  = " + arr.toString());

					// The book array is sent as a JSON string in the BookInfo field, next to the
					// card id and user key.
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("CardId", mApp.getCardId());
					params.put("UserKey", mApp.getUserKey());
					params.put("BookInfo", arr.toString());

					new CreateBookReturnApplyTask(
							"https://api.reader-service.example/BookReturn/Submit/CreateBookReturnApply")
							.execute(params);
				}
			}
			break;
		case R.id.all_check:
			// The checkbox has already toggled when onClick runs, so isChecked gives the new
			// state. Every row flag is set to match and the adapter is refreshed so the row boxes
			// redraw.
			if (all_check.isChecked()) {
				renew_button
						.setBackgroundResource(R.drawable.checkbox_free_read_select);
				renew_button.setEnabled(true);

				for (int i = 0; i < infoList.size(); i++) {
					infoList.get(i).put("check", true);
				}
			} else {
				renew_button
						.setBackgroundResource(R.drawable.btn_free_read_default);
				renew_button.setEnabled(false);

				for (int i = 0; i < infoList.size(); i++) {
					infoList.get(i).put("check", false);
				}
			}
			adapter.notifyDataSetChanged();
			break;

		case R.id.all_check_text:

			// The label toggles the box by hand, then applies the same row and button updates as a
			// click on the box itself.
			if (all_check.isChecked()) {
				all_check.setChecked(false);
				renew_button
						.setBackgroundResource(R.drawable.btn_free_read_default);
				renew_button.setEnabled(false);

				for (int i = 0; i < infoList.size(); i++) {
					infoList.get(i).put("check", false);
				}
			} else {
				all_check.setChecked(true);
				renew_button
						.setBackgroundResource(R.drawable.checkbox_free_read_select);
				renew_button.setEnabled(true);

				for (int i = 0; i < infoList.size(); i++) {
					infoList.get(i).put("check", true);
				}
			}
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	/**
	 * Loads the returnable books with a GET whose path ends in the card id and user key. It runs
	 * from onResume, so the list reloads every time the screen comes back to the front.
	 */
	class GetBookListTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is stored in the activity field so onPostExecute can dismiss it.
			mDialogUtils = new DialogUtils(ReturnBook.this);
			mDialogUtils.setResId(R.string.get_data);
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			String str = HttpConnect
					.doGet("https://api.reader-service.example/BookReturn/List/BookReturnList/"
							+ mApp.getCardId()
							+ "/"
							+ mApp.getUserKey());

			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "return book list result =" + result);
			mDialogUtils.dismiss();
			// An empty body is treated as a network failure, and the list and views stay as they
			// were.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(ReturnBook.this, R.string.check_intent);
				return;
			}

			JSONObject json = JSONObject.parseObject(result);
			int iResultCode = json.getIntValue("iResultCode");

			// A fresh row list is built for every non-empty response, before the result code is
			// checked.
			infoList = new ArrayList<Map<String, Object>>();
			if (iResultCode == 200) {
				info.clear();
				List<MyRenewInfo> data = JSON.parseArray(
						json.getString("oResultContent"), MyRenewInfo.class);
				info.addAll(data);
				for (MyRenewInfo myRen : info) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("myReturn", myRen);
					infoList.add(map);
				}

				// With no rows, the empty-state layout replaces the bottom bar.
				if (infoList.size() == 0) {
					return_book_ll.setVisibility(View.VISIBLE);
					botom_rl.setVisibility(View.GONE);
					renew_button.setClickable(false);
				} else {
					return_book_ll.setVisibility(View.GONE);
					botom_rl.setVisibility(View.VISIBLE);
					renew_button.setClickable(true);
				}
				adapter = new ReturnBookListAdapter(infoList, ReturnBook.this);
				my_renew_listview.setAdapter(adapter);
			} else if (iResultCode == 404) {
				adapter = new ReturnBookListAdapter(infoList, ReturnBook.this);
				my_renew_listview.setAdapter(adapter);
				return_book_ll.setVisibility(View.VISIBLE);
				botom_rl.setVisibility(View.GONE);
			} else {
				// Any other code shows the server's sResultMsgCN text.
				ToastUtils.show(ReturnBook.this, json.getString("sResultMsgCN"));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		new GetBookListTask().execute();

		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(
				R.string.youmeng86));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(
				R.string.youmeng86));
		WorkbenchUtiles.youMentTimeEnd(this);
	}

	/**
	 * Sends the parameter map built in onClick to the url given at construction through
	 * HttpUtils.request; only params[0] is used.
	 */
	class CreateBookReturnApplyTask extends
			AsyncTask<HashMap<String, String>, Void, String> {

		String url;

		public CreateBookReturnApplyTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils = new DialogUtils(ReturnBook.this);
			mDialogUtils.setResId(R.string.returning);
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			String str = HttpUtils.request(url, params[0]);
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "CreateBookReturnApply result = " + result);
			mDialogUtils.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(ReturnBook.this, "创建还书单失败，请检测网络");
			} else {
				JSONObject json = JSONObject.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					// Drop the cached book list so the next load is fresh
					String clearReturnBook = "https://api.reader-service.example/BookReturn/List/BookReturnList/"
							+ mApp.getCardId() + "/" + mApp.getUserKey();
					// The key is the same URL that GetBookListTask requests, so the two strings
					// must stay identical for the entry to match.
					HttpUtils.clearCacheByKey(ReturnBook.this,
							clearReturnBook);

					// ApplyInfo is read as an object and re-serialised for the extra, while
					// BookInfo is passed as the raw string.
					JSONObject oResultContent = json
							.getJSONObject("oResultContent");
					Intent intent = new Intent(ReturnBook.this,
							MyReturnDetail.class);
					intent.putExtra("ApplyInfo",
							oResultContent.getJSONObject("ApplyInfo")
									.toString());
					intent.putExtra("BookInfo",
							oResultContent.getString("BookInfo"));
					startActivity(intent);

				} else {
					ToastUtils
							.show(ReturnBook.this, json.getString("sResultMsgCN"));
				}
			}
		}
	}
}
