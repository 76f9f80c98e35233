/*
 * Shows the signed-in card's book-return applications in a list and lets the user open or cancel
 * them. MyOrdersTask fetches the list in the background and fills the shared info list, which both
 * the adapter and the click handlers index by row position. A long press opens a confirm dialog
 * that starts DelOrderTask, and a successful cancel clears a cached response and runs MyOrdersTask
 * again. Both tasks keep their progress dialog in the one mDialogUtils field, creating it before
 * the request and dismissing it when the response arrives.
 */
package com.veltanix.reader.activity.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.entity.ApplyInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.adapter.ReturnBookOrderAdapter;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.more.AboutInLib;

import java.util.ArrayList;
import java.util.List;

public class MyReturnOrder extends Activity implements View.OnClickListener {
	
	public final String TAG = "MyReturnOrder";
	private ImageView cancel;
	private TextView title;
	private ListView lv;
	BaseApp mApp;
	/**
	 * Backing data for the list rows; onPostExecute clears and refills this same instance, so row
	 * positions in the click handlers match the adapter.
	 */
	List<ApplyInfo> info = new ArrayList<ApplyInfo>();
	private ReturnBookOrderAdapter adapter;
	private RelativeLayout return_order_ll, borrow_order_ll;
	private Button freshman_help_btn;
	/**
	 * Replaced by whichever task starts last; if both ran at once, the earlier dialog would no
	 * longer be reachable to dismiss.
	 */
	private DialogUtils mDialogUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order);
		mApp = (BaseApp) getApplication();
		findView();
	}
	
	private void findView() {
		cancel = (ImageView) findViewById(R.id.title_left_button);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("还书申请列表");
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		lv = (ListView) findViewById(R.id.my_order_listview);
		freshman_help_btn = (Button) findViewById(R.id.freshman_help_btn);
		return_order_ll = (RelativeLayout) findViewById(R.id.return_order_ll);
		borrow_order_ll = (RelativeLayout) findViewById(R.id.borrow_order_ll);
		// The layout has an empty-state view for borrow orders too; only the return one is used
		// here.
		borrow_order_ll.setVisibility(View.GONE);
		// The load starts before the listeners are attached, but its result arrives later on the
		// main thread, so no row can be clicked before they exist.
		new MyOrdersTask().execute();
		cancel.setOnClickListener(this);
		freshman_help_btn.setOnClickListener(this);
		// Long press offers to cancel the return application
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's apply info is a JSON string; its BookReturnApplyId is the key the
				// cancel request needs.
				ApplyInfo json = info.get(position);
				JSONObject obj = JSON.parseObject(json.getApplyInfo());
				dialog(obj.getString("BookReturnApplyId"));
				// Returning true consumes the long press so the item click does not also open the
				// detail screen.
				return true;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Intent intent = new Intent(MyReturnOrder.this,
							MyReturnDetail.class);
					// Both JSON strings are passed as they are; the detail screen parses them.
					intent.putExtra("ApplyInfo", info.get(position).getApplyInfo());
					intent.putExtra("BookInfo", info.get(position).getBookInfo());
					startActivity(intent);
			}
			});
	}
	
	private void dialog(final String BookReturnApplyId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除还书单?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Runs only after the user confirms; the negative button just closes the dialog.
				new DelOrderTask(BookReturnApplyId).execute();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.freshman_help_btn:
			Intent help = new Intent(MyReturnOrder.this,
					AboutInLib.class);
			// The flag value tells AboutInLib which page to show.
			help.putExtra("flag", 3);
			startActivity(help);
			break;
		}
	}
	
	class MyOrdersTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils = new DialogUtils(MyReturnOrder.this);
			mDialogUtils.setResId(R.string.get_data);
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The card id and user key come from the application object and form the path of the
			// request.
			String url = "https://api.book-service.example/BookReturn/List/BookReturnApplyList/" + mApp.getCardId()
					+ "/" + mApp.getUserKey();
			return HttpConnect.doGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogUtils.dismiss();
			// An empty response is treated as a network failure and leaves the current list
			// unchanged.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(MyReturnOrder.this, R.string.check_intent);
			} else {
				Log.i(TAG, "myOrder res = " + result);
				JSONObject json = JSONObject.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					// Cleared before parsing, so a parse failure below leaves an empty list behind
					// the empty-state view.
					info.clear();
					try {
						return_order_ll.setVisibility(View.GONE);
						List<ApplyInfo> data = JSON.parseArray(json.getString("oResultContent"), ApplyInfo.class);
						info.addAll(data);
						// Zero applications switches to the empty-state layout; any other count
						// shows the list.
						if (info.size() == 0) {
							lv.setVisibility(View.GONE);
							return_order_ll.setVisibility(View.VISIBLE);
						} else {
							lv.setVisibility(View.VISIBLE);
							return_order_ll.setVisibility(View.GONE);
						}
						// A new adapter is built on each load rather than notifying the old one.
						adapter = new ReturnBookOrderAdapter(
								MyReturnOrder.this, info);
						lv.setAdapter(adapter);
					} catch (Exception e) {
						lv.setVisibility(View.GONE);
						return_order_ll.setVisibility(View.VISIBLE);
					}
				} else if (iResultCode == 3011) {
					ToastUtils.show(MyReturnOrder.this, R.string.key_overdue);
				} else {
					ToastUtils.show(MyReturnOrder.this, json.getString("sResultMsgCN"));
				}
			}
		}
	}
	
	class DelOrderTask extends AsyncTask<Void, Void, String> {

		private String BookReturnApplyId;
		public DelOrderTask(String BookReturnApplyId) {
			this.BookReturnApplyId = BookReturnApplyId;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils = new DialogUtils(MyReturnOrder.this);
			mDialogUtils.setResId(R.string.del_data);
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "https://api.book-service.example/BookReturn/Submit/BookReturnApplyCancel/" + mApp.getCardId()
					+ "/" + mApp.getUserKey() + "/" + BookReturnApplyId;
			return HttpConnect.doGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "del order res = " + result);
			mDialogUtils.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(MyReturnOrder.this, R.string.del_return_order_fail);
			} else {
				JSONObject json = JSONObject.parseObject(result);
				if (json.getIntValue("iResultCode") == 200) {
					ToastUtils.show(MyReturnOrder.this, R.string.del_return_order_success);
					// On success the cached entry stored under this list URL is removed, then the
					// list is reloaded so the cancelled application drops out.
					String ClearReturnBook = "https://api.book-service.example/BookReturn/List/BookReturnList/" + mApp.getCardId()
							+ "/" + mApp.getUserKey();
					HttpUtils.clearCacheByKey(MyReturnOrder.this, ClearReturnBook);
					new MyOrdersTask().execute();
				} else {
					// Any other result code leaves the list as it was and shows the server's
					// message.
					ToastUtils.show(MyReturnOrder.this, json.getString("sResultMsgCN"));
				}
			}
		}
	}
}
