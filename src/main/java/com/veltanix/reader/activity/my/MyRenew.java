/*
 * Lists the reader's renewable borrowed books under one of three status filters and submits a
 * renewal for the books the user ticks. On start, and whenever a filter button is tapped, a
 * GetRenewBookTask fetches the list for that filter, fills info, and rebuilds checkList as one map
 * per book, which is handed to MyRenewAdapter. The renew button reads a Boolean "check" entry from
 * each map in checkList, joins the selected borrow ids and starts a RenewBookTask. After a
 * successful renewal that task fetches the list again using the filter of the checked radio
 * button. Both tasks store their progress dialog in the shared mDialogUtils field, which each
 * onPostExecute dismisses.
 */
package com.veltanix.reader.activity.my;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.entity.MyRenewInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.adapter.MyRenewAdapter;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyRenew extends Activity implements View.OnClickListener {
	public final String TAG = "MyRenew";
	private ImageView cancel;
	private TextView title;
	BaseApp mApp;
	MyRenewAdapter adapter;
	private DialogUtils mDialogUtils;
	private RadioButton expiring_rb; //即将到期
	private RadioButton has_extended_rb; //已过期
	private RadioButton all_rb;  //全部
	/**
	 * Parsed books from the last 200 response; cleared and refilled on each such response.
	 */
	List<MyRenewInfo> info = new ArrayList<MyRenewInfo>(); 	//数据源
	private ListView my_renew_listview;
	private RelativeLayout botom_rl;
	private Button renew_button; 
	private TextView no_have_renew_book;
	/**
	 * One map per book in info, in the same order: "myRenew" holds the book and an optional
	 * Boolean "check" marks it selected. Null until the first fetch returns text.
	 */
	List<Map<String, Object>> checkList = null; 	//选中状态
	private List<MyRenewInfo> infoList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_renew);
		mApp = (BaseApp)getApplication();
		findView();
	}
	
	private void findView() {
		cancel = (ImageView) findViewById(R.id.title_left_button);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("我的续借");
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		no_have_renew_book = (TextView) findViewById(R.id.no_have_renew_book);
		botom_rl = (RelativeLayout) findViewById(R.id.botom_rl);
		expiring_rb = (RadioButton) findViewById(R.id.expiring_rb);
		has_extended_rb = (RadioButton) findViewById(R.id.has_extended_rb);
		all_rb = (RadioButton) findViewById(R.id.all_rb);
		my_renew_listview = (ListView) findViewById(R.id.my_renew_listview);
		renew_button = (Button) findViewById(R.id.renew_button);
		
		cancel.setOnClickListener(this);
		expiring_rb.setOnClickListener(this);
		has_extended_rb.setOnClickListener(this);
		all_rb.setOnClickListener(this);
		renew_button.setOnClickListener(this);
		
		//开始从网上获取可续借图书数据 
		new GetRenewBookTask("WillBeExpired").execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.expiring_rb:
			new GetRenewBookTask("WillBeExpired").execute();
			break;
		case R.id.has_extended_rb:
			new GetRenewBookTask("Expired").execute();
			break;
		case R.id.all_rb:
			new GetRenewBookTask("All").execute();
			break;
		case R.id.renew_button:
			// Selected books are collected in list order, so the id string below follows the list
			// order.
			infoList = new ArrayList<MyRenewInfo>();
			for (Map<String, Object> map : checkList) {
				Object obj = map.get("check");
				boolean ischeck = false;
				// A map with no "check" entry counts as unticked; the null test keeps the Boolean
				// cast from unboxing null.
				if(obj != null) {
					ischeck = (Boolean) map.get("check");
				}
				Log.i(TAG, "check status="+ischeck);
		        if(ischeck != false) {
		        	MyRenewInfo data = (MyRenewInfo) map.get("myRenew");
		        	infoList.add(data);
		        }
			}
			if(infoList.size() == 0) {
				ToastUtils.show(MyRenew.this, R.string.choose_your_renew_book);
				return;
			}
			// Comma-joined borrow ids, e.g. selected ids 11, 12 and 15 give "11,12,15"; a single
			// selection gives "11" with no comma.
			String str = null;
			if(infoList.size() == 1) {
				str = String.valueOf(infoList.get(0).getBorrowId());
			} else {
				for(int i = 0; i < infoList.size(); i++) {
					if(i == 0) {
						str = String.valueOf(infoList.get(i).getBorrowId());
					} else {
						// Each book is compared with the one before it, so every selected book
						// must share one library id; the first mismatch shows a toast and sends
						// nothing.
						if(infoList.get(i - 1).getLibararyId() != infoList.get(i).getLibararyId()) {
							ToastUtils.show(MyRenew.this, R.string.choose_renew_book_same_lib);
							return;
						}
						str = (str+ ","+String.valueOf(infoList.get(i).getBorrowId()));
					}
				}
			}
			// The card id, user key and id list go both into these request parameters and into the
			// path segments of the renewal URL.
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("CardId", mApp.getCardId());
			params.put("UserKey", mApp.getUserKey());
			params.put("BorrowIdList", str);
			//提交续借请求
			new RenewBookTask(
					"https://api.reader-service.example/Member/Renew/RenewBooks/"
							+ mApp.getCardId()
							+ "/" + mApp.getUserKey()
							+ "/" + str).execute(params);
			 break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//友盟的添加页面统计
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng53));
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng53));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
	
	/**
	 * 获取可续借图书列表
	 *
	 */
	class GetRenewBookTask extends AsyncTask<Void, Void, String> {
		String type;
		public GetRenewBookTask(String type) {
			this.type = type;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPostExecute dismisses whatever dialog this shared field holds at that moment.
			mDialogUtils = new DialogUtils(MyRenew.this);
			mDialogUtils.setResId(R.string.get_data);
			mDialogUtils.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// The filter type ("WillBeExpired", "Expired" or "All") is the last path segment.
			String urlstr = "https://api.reader-service.example/Member/List/RenewBooksList/"
					+ mApp.getCardId()
					+ "/" + mApp.getUserKey()
					+ "/" + type;
			return HttpConnect.doGet(urlstr);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "My renew result =" + result);
			mDialogUtils.dismiss();
			// A null or empty reply is shown as a connection problem, and checkList and the list
			// stay as they were.
			if(TextUtils.isEmpty(result)) {
				ToastUtils.show(MyRenew.this, R.string.check_intent);
			} else {
				//取得所有数据
				JSONObject json = JSONObject.parseObject(result);
				// getIntValue gives 0 when the key is absent, which falls into the last branch and
				// shows sResultMsgCN.
				int iResultCode = json.getIntValue("iResultCode"); 
				// Rebuilt for every non-empty reply, so 200 fills it, and 404 and any other code
				// leave it empty.
				checkList = new ArrayList<Map<String, Object>>();
				if(iResultCode == 200) {
					// Clearing first keeps books from an earlier filter out of the new list.
					info.clear();
					List<MyRenewInfo> data = JSON.parseArray(json.getString(
							"oResultContent"), MyRenewInfo.class);
					info.addAll(data);
					
					for (MyRenewInfo myRen : info) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("myRenew", myRen);
						checkList.add(map);
					}
					adapter = new MyRenewAdapter(checkList, MyRenew.this);
					my_renew_listview.setAdapter(adapter);
					
					no_have_renew_book.setVisibility(View.GONE);
					botom_rl.setVisibility(View.VISIBLE);
				} else if(iResultCode == 404) {
					adapter = new MyRenewAdapter(checkList, MyRenew.this);
					my_renew_listview.setAdapter(adapter);
					no_have_renew_book.setVisibility(View.VISIBLE);
					botom_rl.setVisibility(View.GONE);
				} else {
					ToastUtils.show(MyRenew.this,json.getString("sResultMsgCN"));
				}
			}
		}
	}

	/**
	 * 续借图书
	 */
	class RenewBookTask extends AsyncTask<HashMap<String, String>, Void, String> {
		
		String url;
		public RenewBookTask(String url) {
			this.url = url;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils = new DialogUtils(MyRenew.this);
			mDialogUtils.setResId(R.string.renewing);
			mDialogUtils.show();
		}
		
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			// execute is called with a single map, so params[0] holds the card id, user key and id
			// list.
			return HttpUtils.request(url, params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "RenewBook result = "+ result);
			mDialogUtils.dismiss();
			if(TextUtils.isEmpty(result)) {
				ToastUtils.show(MyRenew.this, R.string.renew_fail);
			} else {
				//续借图书
				JSONObject json = JSONObject.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode"); 
				// On success the list is fetched again with the filter of the checked radio
				// button; if neither of the first two is checked, "All" is used.
				if(iResultCode == 200) {
					ToastUtils.show(MyRenew.this, R.string.renew_success);
					//刷新数据
					if(expiring_rb.isChecked()) {
						new GetRenewBookTask("WillBeExpired").execute();
					} else if(has_extended_rb.isChecked()) {
						new GetRenewBookTask("Expired").execute();
					} else {
						new GetRenewBookTask("All").execute();
					}
				} else {
					ToastUtils.show(MyRenew.this,json.getString("sResultMsgCN"));
				}
			}
		}
	}
}
