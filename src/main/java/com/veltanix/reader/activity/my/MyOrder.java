/*
 * Lists the user's borrow orders and lets one be opened or deleted. MyOrdersTask fetches the list
 * and rebuilds the adapter over the shared info list. A tap opens MyBorrowDetails for that row's
 * orderId. A long press asks for confirmation and then runs DelOrderTask, which on success runs
 * MyOrdersTask again so the list reloads from the server. Each task replaces the shared
 * mDialogUtils in onPreExecute and dismisses it in onPostExecute. A 404 reply shows the
 * empty-state layout borrow_order_ll.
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
import com.veltanix.entity.MyOrderInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.adapter.MyOrderAdapter;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.more.AboutInLib;

import java.util.ArrayList;
import java.util.List;

public class MyOrder extends Activity implements View.OnClickListener{
	
	public final String TAG = "MyOrder";
	private ImageView cancel;
	private TextView title;
	private ListView lv;
	BaseApp mApp;
	/**
	 * Row positions in the ListView index straight into this list, because every adapter is built
	 * from it. It is cleared and refilled on both 200 and 404 replies.
	 */
	List<MyOrderInfo> info = new ArrayList<MyOrderInfo>();
	MyOrderAdapter adapter;
	private Button freshman_help_btn;
	private RelativeLayout borrow_order_ll;
	private Button freshman_help_btn_empty;
	/**
	 * Points to the dialog of whichever task started last, and each onPostExecute dismisses
	 * whatever it holds at that moment.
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
		cancel = (ImageView)findViewById(R.id.title_left_button);
		title = (TextView)findViewById(R.id.title_text);
		title.setText("我的借阅单");
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		lv = (ListView)findViewById(R.id.my_order_listview);
		freshman_help_btn = (Button)findViewById(R.id.freshman_help_btn);
		borrow_order_ll = (RelativeLayout)findViewById(R.id.borrow_order_ll);
		freshman_help_btn_empty = (Button)findViewById(R.id.freshman_help_btn_empty);
		
		// The load starts before the listeners are attached. onPostExecute runs later on the main
		// thread, so the order has no effect.
		new MyOrdersTask().execute();
		
		cancel.setOnClickListener(this);
		freshman_help_btn.setOnClickListener(this);
		freshman_help_btn_empty.setOnClickListener(this);
		
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog(info.get(position));
				// Returning true consumes the long press, so the item click listener does not also
				// open the details screen.
				return true;
			}

		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MyOrderInfo mData = info.get(position);
				Intent intent = new Intent(MyOrder.this, MyBorrowDetails.class);
				intent.putExtra("orderId", mData.getOrderId());
				startActivity(intent);
			}
			
		});
	}
	
	/**
	 * The parameter shadows the field info; only this one order's ID is captured for the delete.
	 */
	private void dialog(final MyOrderInfo info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.del_borrow_order);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				dialog.dismiss();
				new DelOrderTask(info.getOrderId()).execute();
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	class DelOrderTask extends AsyncTask<Void, Void, String> {
		private String orderId;
		
		public DelOrderTask(String orderId) {
			this.orderId = orderId;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils = new DialogUtils(MyOrder.this);
			mDialogUtils.setResId(R.string.del_data);
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "https://api.bookapp.example/Borrow/Order/DeleteOrderByOrderId/"
					+ mApp.getCardId() + "/" + mApp.getUserKey() + "/" + orderId;

			String result = HttpConnect.doGet(url);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "del order res = " + result);
			mDialogUtils.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(MyOrder.this, R.string.check_intent);
				return;
			}
			
			JSONObject json = JSONObject.parseObject(result);
			int code = json.getIntValue("iResultCode");
			// On success the whole list is fetched again instead of removing the row locally, so
			// the list shows the server's state.
			if(code == 200){
				ToastUtils.show(MyOrder.this, R.string.del_borrow_order_success);
				new MyOrdersTask().execute();
			}else{
				ToastUtils.show(MyOrder.this, json.getString("sResultMsgCN"));
			}
		}
	}
	
	class MyOrdersTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils = new DialogUtils(MyOrder.this);
			mDialogUtils.setResId(R.string.get_data);
			mDialogUtils.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String url = "https://api.bookapp.example/Borrow/Order/MyOrders/" + mApp.getCardId() + "/" + mApp.getUserKey() + "/0";
			String result = HttpConnect.doGet(url);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogUtils.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(MyOrder.this, R.string.check_intent);
			} else {
				Log.i(TAG, "myOrder res = " + result);
				JSONObject json = JSONObject .parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					// On success the empty-state layout is hidden and the list contents are
					// replaced, not appended.
					borrow_order_ll.setVisibility(View.GONE);
					
					info.clear();
					List<MyOrderInfo> data = JSON.parseArray(json.getString("oResultContent"),	MyOrderInfo.class);
					info.addAll(data);
					adapter = new MyOrderAdapter(MyOrder.this, info);
					lv.setAdapter(adapter);
				} else if(iResultCode == 404){
					borrow_order_ll.setVisibility(View.VISIBLE);
					info.clear();
					adapter = new MyOrderAdapter(MyOrder.this, info);
					lv.setAdapter(adapter);
				}else if (iResultCode == 3011) {
					ToastUtils.show(MyOrder.this, R.string.key_overdue);
				}else{
					ToastUtils.show(MyOrder.this, json.getString("sResultMsgCN"));
				}
				
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		// Both help buttons, the one in the normal layout and the one in the empty state, open the
		// same screen.
		case R.id.freshman_help_btn_empty:
			intentActivity();
			break;
		case R.id.freshman_help_btn:
			intentActivity();
			break;
		default:
			break;
		}
	}

	private void intentActivity() {
		Intent help = new Intent(MyOrder.this, AboutInLib.class);
		help.putExtra("flag", 3);
		startActivity(help);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics begin calls are paired with the end calls in onPause under the same string ID,
		// so each visible period is bracketed.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng57));
		WorkbenchUtiles.youMentTimeBegin(MyOrder.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng57));
		WorkbenchUtiles.youMentTimeEnd(MyOrder.this);
	}
}
