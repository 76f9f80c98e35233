/*
 * Shows the reader's renewable loans under three radio-button filters and sends a renew request
 * for the checked ones. Each filter starts GetRenewBookTask with "WillBeExpired", "Expired" or
 * "All". That task GETs the list using the app's card id and user key, then wraps each MyRenewInfo
 * in a map under "myRenew" in checkList, which the adapter receives. The renew button collects the
 * maps whose "check" entry is true, requires the picked items to share a library id, joins their
 * borrow ids with commas and starts RenewBookTask. After a successful renew, the list reloads
 * under whichever filter is checked.
 */
package com.veltanix.company.employee.activity;

import android.app.Activity;
import android.graphics.Color;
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
import com.veltanix.company.employee.adapter.QiyeRenewAdapter;
import com.veltanix.entity.MyRenewInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QiyeRenew extends Activity implements View.OnClickListener{

	private ImageView cancel;
	private TextView title;
	private RadioButton expiring_rb,has_extended_rb,all_rb;
	private ListView my_renew_listview;
	private TextView no_have_renew_book;
	
	private QiyeRenewAdapter adapter;
	private BaseApp mApp;
	private DialogUtils mDialogUtils;
	private Button renew_button;
	private RelativeLayout botom_rl;
	private RelativeLayout layout_title_rl;
	public final String TAG = "QiyeRenew";
	
	/**
	 * Holds the entries parsed from the last 200 response; it is cleared and refilled rather than
	 * replaced.
	 */
	List<MyRenewInfo> info = new ArrayList<MyRenewInfo>();
	/**
	 * Rebuilt on each list response and handed to the new adapter. The renew button reads each
	 * map's "check" entry back from this same list.
	 */
	List<Map<String, Object>> checkList = null;
	/**
	 * Rebuilt on every renew click from the checked rows, in checkList order.
	 */
	private List<MyRenewInfo> infoList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_renew);
		mApp = (BaseApp) getApplication();
		findView();
	}
	private void findView() {
		cancel = (ImageView) findViewById(R.id.title_left_button);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("我的续借");
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		no_have_renew_book = (TextView) findViewById(R.id.no_have_renew_book);
		botom_rl = (RelativeLayout)findViewById(R.id.botom_rl);
		layout_title_rl = (RelativeLayout)findViewById(R.id.layout_title_rl);
		expiring_rb = (RadioButton)findViewById(R.id.expiring_rb);
		has_extended_rb = (RadioButton)findViewById(R.id.has_extended_rb);
		all_rb = (RadioButton)findViewById(R.id.all_rb);
		my_renew_listview = (ListView)findViewById(R.id.my_renew_listview);
		renew_button = (Button)findViewById(R.id.renew_button);
		
		layout_title_rl.setBackgroundResource(R.color.qiye_title_bg);
		cancel.setBackgroundResource(R.drawable.employee_left_btn);
		title.setTextColor(Color.WHITE);
		expiring_rb.setTextColor(getResources().getColorStateList(R.drawable.qiye_myrenew_radiobt));
		has_extended_rb.setTextColor(getResources().getColorStateList(R.drawable.qiye_myrenew_radiobt));
		all_rb.setTextColor(getResources().getColorStateList(R.drawable.qiye_myrenew_radiobt));
		renew_button.setBackgroundResource(R.drawable.goto_company_select);
		
		cancel.setOnClickListener(this);
		expiring_rb.setOnClickListener(this);
		has_extended_rb.setOnClickListener(this);
		all_rb.setOnClickListener(this);
		renew_button.setOnClickListener(this);
		
		// The screen opens on the soon-to-expire filter.
		new GetRenewBookTask("WillBeExpired").execute();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_button:
			QiyeRenew.this.finish();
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
			infoList = new ArrayList<MyRenewInfo>();
			for(Map<String, Object> map: checkList){
				boolean check = false;
				// A map with no "check" entry counts as unchecked.
				if(map.get("check") != null){
					check = (Boolean) map.get("check");
				}					
				Log.i(TAG, "check status="+check);
				if(check == true){
					MyRenewInfo mData = (MyRenewInfo) map.get("myRenew");
					infoList.add(mData);
				}
			}
			String borId = null;
			// With nothing selected, a toast is shown and no request is sent.
			if(infoList.size() == 0){
				ToastUtils.show(this, "你还没选择要续借的书，请选择");
				return;
			} else if(infoList.size() == 1){
				borId = String.valueOf(infoList.get(0).getBorrowId());
			}else{
				// Each item is compared only with the one before it, and the chain of checks
				// covers the whole selection. For example, borrow ids 11, 12 and 13 from one
				// library give "11,12,13". If index 2 has a different library id from index 1, the
				// loop shows a toast and returns, and nothing is sent.
				for(int i = 0;i < infoList.size();i++){
					if (i == 0) {
						borId = String.valueOf(infoList.get(i).getBorrowId());
					} else {
						if (infoList.get(i - 1).getLibararyId() != infoList.get(i).getLibararyId()) {
							ToastUtils.show(this, "你所选择的书存在不同的馆，请重新选择");
							return;
						} else {
							borId += "," + String.valueOf(infoList.get(i).getBorrowId());
						}
					}	
				}
			}

			// The same card id, user key and id list go both into the URL path and into the params
			// map passed to HttpUtils.request.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("CardId", mApp.getCardId());
			params.put("UserKey", mApp.getUserKey());
			params.put("BorrowIdList", borId);
			new RenewBookTask("https://api.bookapp.example/Member/Renew/RenewBooks/"
								+ mApp.getCardId() + "/" + mApp.getUserKey() + "/" + borId)
							.execute(params);
			break;
		}
	}
	
	class GetRenewBookTask extends AsyncTask<Void, Void, String>{
		String type;
		
		public GetRenewBookTask(String type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each run creates its own dialog and stores it in the shared mDialogUtils field,
			// which onPostExecute later dismisses.
			mDialogUtils = new DialogUtils(QiyeRenew.this);
			mDialogUtils.setResId(R.string.get_data);
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			StringBuilder sb = new StringBuilder();
			sb.append("https://api.bookapp.example/Member/List/RenewBooksList/");
			sb.append(mApp.getCardId() + "/");
			sb.append(mApp.getUserKey() + "/");
			sb.append(type);
			return HttpConnect.doGet(sb.toString());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "My renew result ="+result);
			mDialogUtils.dismiss();
			if(TextUtils.isEmpty(result)){
				ToastUtils.show(QiyeRenew.this, "获取数据失败");
			} else {
				JSONObject json = JSONObject.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				// checkList is replaced with a new empty list before the result code is checked.
				checkList = new ArrayList<Map<String, Object>>();
				
				if(iResultCode == 200){//查询到数据
					info.clear();
					List<MyRenewInfo> data = JSON.parseArray(json.getString("oResultContent"), MyRenewInfo.class);
					info.addAll(data);
					for(MyRenewInfo myRen: info){
						Map<String,Object> map = new HashMap<String,Object>();
						map.put("myRenew", myRen);
						checkList.add(map);
					}
					
					// A new adapter is built for every response instead of notifying the previous
					// one.
					adapter = new QiyeRenewAdapter(checkList, QiyeRenew.this);
					my_renew_listview.setAdapter(adapter);
					no_have_renew_book.setVisibility(View.GONE);
					botom_rl.setVisibility(View.VISIBLE);
				}else if(iResultCode == 404){
					adapter = new QiyeRenewAdapter(checkList, QiyeRenew.this);
					my_renew_listview.setAdapter(adapter);
					no_have_renew_book.setVisibility(View.VISIBLE);
					botom_rl.setVisibility(View.GONE);
				}else{
					ToastUtils.show(QiyeRenew.this, "获取数据失败");
				}
			}
		}	
	}
	/**
	 * 续借
	 */
	class RenewBookTask extends AsyncTask<HashMap<String, String>, Void, String>{

		String url;
		public RenewBookTask(String url) {
			this.url = url;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils = new DialogUtils(QiyeRenew.this);
			mDialogUtils.setResId(R.string.renewing);
			mDialogUtils.show();
		}
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			// params[0] is the single map built in onClick.
			return HttpUtils.request(url, params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "RenewBook result = "+result);
			mDialogUtils.dismiss();
			if(TextUtils.isEmpty(result)){
				ToastUtils.show(QiyeRenew.this, "续借失败，请检测网络");
			} else {
				JSONObject json = JSONObject.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				
				if(iResultCode == 200){//续借成功
					ToastUtils.show(QiyeRenew.this, "续借成功");
					// The reload picks its filter from the checked radio button and falls back to
					// "All" when neither of the first two is checked.
					if(expiring_rb.isChecked()){
						new GetRenewBookTask("WillBeExpired").execute();
					}else if(has_extended_rb.isChecked()){
						new GetRenewBookTask("Expired").execute();
					}else{
						new GetRenewBookTask("All").execute();
					}
				}else{
					ToastUtils.show(QiyeRenew.this, "续借失败，请重试");
				}
			}
		}
	}
}
