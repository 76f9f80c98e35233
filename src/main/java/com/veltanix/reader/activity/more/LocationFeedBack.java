/*
 * Lists libraries that match a typed search, one page at a time, and lets the user report a
 * location problem for a chosen library. onRefresh checks the query, stores it in searContent and
 * starts FBLibTask at page 1, and onLoadMore moves to the next page. FBLibTask fetches each page
 * over HTTP GET and merges the results into info, which the adapter displays. Tapping a row asks
 * for confirmation and then calls choise, which either opens the library screen or sends a report
 * through HelpInLibraryTask. mRefreshFlag is set before each fetch and tells the shared result
 * handling whether to replace rows or append them.
 */
package com.veltanix.reader.activity.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.entity.InLibInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.activity.MainActivity;
import com.veltanix.reader.activity.side.LibraryWindow;
import com.veltanix.reader.adapter.SearchLibResAdapter;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 错误反馈
 */
public class LocationFeedBack extends Activity implements View.OnClickListener,
		CustomListView.ICustomListViewListener {

	public static final String TAG = "LocationFeedBack";
	/**
	 * Used as the page-size segment of the search URL and also as the cut-off: a page shorter than
	 * this is treated as the last one.
	 */
	private final int PAGE_SIZE = 10; // 每页条数
	/**
	 * 1-based page number; onRefresh resets it to 1 and onLoadMore increments it before each
	 * fetch, so it holds the page requested most recently.
	 */
	private int mPageIndex = 1;// 页码默认为1
	private CustomListView lv; // 列表
	private ImageView cancel; // 返回
	/**
	 * True for a fetch started by onRefresh and false for onLoadMore; FBLibTask.onPostExecute
	 * reads it to decide between replacing rows and appending them.
	 */
	private boolean mRefreshFlag; // 是否刷新标识
	private MainActivity mContext;
	private EditText search_eidt;// 搜索框
	private ImageView search_img;// 搜索图片
	/**
	 * Backing list handed to the adapter; it is changed in place and notifyDataSetChanged is
	 * called afterwards.
	 */
	private List<InLibInfo> info = new ArrayList<InLibInfo>();// 数据源
	private SearchLibResAdapter adapter; // 数据适配器
	/**
	 * Read from the launching intent; choise compares it with "3" to choose between navigation and
	 * a server report, and otherwise sends it as the Problem parameter.
	 */
	String key; // 此图书馆存在问题键值
	private DialogUtils mDialogUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_feedback_layout);
		findViewById(R.id.mainscreen).setOnClickListener(this);
		// Precondition: the starting intent must carry extras with a "key" string.
		key = this.getIntent().getExtras().getString("key");
		findViews();
	}

	private void findViews() {
		mDialogUtils = new DialogUtils(this);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		cancel = (ImageView) findViewById(R.id.title_left_button);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.lib_location_fb);
		
		search_eidt = (EditText) findViewById(R.id.fb_lib_search_eidt);
		search_img = (ImageView) findViewById(R.id.fb_lib_search_img);
		adapter = new SearchLibResAdapter(this, info);
		lv = (CustomListView) findViewById(R.id.fb_lib_list);
		lv.setSelector(android.R.color.transparent);
		lv.setCustomListViewListener(this, 10);
		lv.setPullRefreshEnable(true);
		// Load-more stays off until a non-empty search starts; onRefresh turns it on, and a short
		// page or a 404 turns it off again.
		lv.setPullLoadEnable(false);
		lv.setAdapter(adapter);// 绑定适配器
		WorkbenchUtiles.autoCloseEditTextHint(search_eidt, R.string.search_lib_hint);
		cancel.setOnClickListener(this);
		search_img.setOnClickListener(this);
		
		// The keyboard search action closes the keyboard and runs the same search as a pull
		// refresh; returning false leaves the default editor handling in place.
		search_eidt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				WorkbenchUtiles.closeSoftKeyboard(LocationFeedBack.this,findViewById(R.id.mainscreen));
				onRefresh();
				return false;
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(LocationFeedBack.this);
				builder.setMessage(R.string.commit_confirm);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The list position is reduced by one before it indexes info, so tapped
						// position 1 maps to info index 0.
						choise(position - 1);
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
			}
		});
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				WorkbenchUtiles.closeSoftKeyboard(LocationFeedBack.this,
						findViewById(R.id.mainscreen));
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 错误反馈
	 * 
	 * @param position
	 *            所选图书馆在列表数据中的位置（key为3时转到图书馆信息界面，否则通知服务器）
	 */
	public void choise(int position) {
		// Key "3" opens the library screen by getInLibraryId, while the report branch sends
		// getLibraryId as InLibraryId.
		if (key.equals("3")) { // 进入图书馆界面
			Intent intent = new Intent(LocationFeedBack.this, LibraryWindow.class);
			intent.putExtra("libId", info.get(position).getInLibraryId());
			startActivity(intent);
		} else { // 通知服务器
			InLibInfo data = info.get(position);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("InLibraryId", data.getLibraryId()); // 图书馆id
			params.put("Problem", key); // 问题键值
			params.put("BookCode", ""); // 图书编码置空
			String url = "https://api.library-app.example/InLibraryExtra/HelpInLibrary/";
			new HelpInLibraryTask(url).execute(params);
		}
	}

	@Override
	public void onClick(View v) {
		WorkbenchUtiles.closeSoftKeyboard(this,findViewById(R.id.mainscreen));
		switch (v.getId()) {
		case R.id.title_left_button: // 返回
			finish();
			break;
		case R.id.fb_lib_search_img:
			onRefresh();
			break;
		default:
			break;
		}
	}

	/** 下拉刷新 **/
	@Override
	public void onRefresh() {
		// An empty or whitespace-only query stops both indicators so the pull gesture does not
		// stay spinning, and no request is sent.
		if (TextUtils.isEmpty(search_eidt.getText().toString().trim())) {
			lv.stopRefresh();
			lv.stopLoadMore();
			ToastUtils.show(this, R.string.search_content_not_null);
		} else {
			// Snapshot of the trimmed query; later load-more pages reuse it even if the box is
			// edited, until the next refresh.
			searContent = search_eidt.getText().toString().trim();
			mRefreshFlag = true;
			mPageIndex = 1;
			lv.setPullLoadEnable(true);
			new FBLibTask().execute(mPageIndex);
		}
	}

	@Override
	public void onLoadMore() {
		mRefreshFlag = false;
		mPageIndex++;
		new FBLibTask().execute(mPageIndex);
	}

	/**
	 * Last query committed by onRefresh; it is read on the background thread to build the URL.
	 */
	String searContent = "";

	/**
	 * 链接服务器获取数据
	 */
	class FBLibTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			mDialogUtils.setResId(R.string.isloadingdata);
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Integer... params) {
			String path = "";
			if(BaseApp.isLocation){
				// Path segments are the encoded query, area, page, page size, then the user
				// position when BaseApp.isLocation is true or a literal 0 otherwise; a query of "a
				// b" on page 2 gives .../a%20b/<areaId>/2/10/..., since Uri.encode turns the space
				// into %20.
				path = "https://api.library-app.example/Search/LibrarySearchList/"
						+ Uri.encode(searContent) 
						+ "/" + Common.areaId 
						+ "/" + params[0]
						+ "/" + PAGE_SIZE 
						+ "/" + Common.userPosition;
			}else{
				path = "https://api.library-app.example/Search/LibrarySearchList/"
						+ Uri.encode(searContent) 
						+ "/" + Common.areaId 
						+ "/" + params[0]
						+ "/" + PAGE_SIZE 
						+ "/0";
			}
			String result = HttpConnect.doGet(path);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			Log.e(TAG, "---search lib result" + result);
			
			// Indicators are stopped before the result is examined, so the spinner of either
			// gesture ends whatever the outcome.
			if (mRefreshFlag) {
				lv.stopRefresh();
			}
			lv.stopRefresh();
			lv.stopLoadMore();
			// An empty result is reported as a connection problem and leaves the current rows
			// untouched.
			if(TextUtils.isEmpty(result)){
				ToastUtils.show(LocationFeedBack.this, R.string.check_intent);
			}else{
				JSONObject json = JSON.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				
				// On a refresh, code 404 hides the whole list; on a load-more, the existing rows
				// stay and only further loading is disabled.
				if(iResultCode == 404){  // 当没有数据返回的时候
					lv.setPullLoadEnable(false);
					if (mRefreshFlag) {
						lv.setVisibility(View.GONE);
					}
				}else if(iResultCode == 200){
					String json2 = json.getString("oResultContent");
					List<InLibInfo>data = JSON.parseArray(json2, InLibInfo.class);
					// Rows are cleared only when a refresh actually returned data, so a refresh
					// with an empty 200 page keeps the old rows; a refresh returning 7 items
					// clears info, adds 7 and disables load-more because 7 < 10.
					if (mRefreshFlag && data.size() > 0) { 
						info.clear();
					}
					if(data.size() < PAGE_SIZE){
						lv.setPullLoadEnable(false);
					}
					info.addAll(data);
					lv.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}else{
					ToastUtils.show(LocationFeedBack.this, json.getString("sResultMsgCN"));
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the End calls in onPause under the same string resource.
		WorkbenchUtiles.youMentUploadIdBegin(
				getResources().getString(R.string.youmeng47));
		WorkbenchUtiles.youMentTimeBegin(LocationFeedBack.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng47));
		WorkbenchUtiles.youMentTimeEnd(LocationFeedBack.this);
	}
	/**
	 *	 错误反馈任务
	 */
	public class HelpInLibraryTask extends AsyncTask<HashMap<String,String>, Void, String>{
		
		private String url;
		
		public HelpInLibraryTask(String url){
			this.url = url;
		}
		@Override
		protected void onPreExecute() {
			mDialogUtils.setResId(R.string.please_wait);
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(HashMap<String,String>... params) {
			// The report parameters arrive as the task's single map argument.
			return HttpUtils.request(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			Log.i(TAG, "help lib result = " + result);
			if(TextUtils.isEmpty(result)){
				ToastUtils.show(LocationFeedBack.this, R.string.check_intent);
			}else{
				JSONObject json = JSON.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				// Code 201 shows thanks and closes this screen; any other code shows the server
				// message and leaves the list open so the user can try again.
				if(iResultCode == 201){
					ToastUtils.show(LocationFeedBack.this, R.string.thanks_u_help);
					finish();
				}else{
					ToastUtils.show(LocationFeedBack.this, json.getString("sResultMsgCN"));
				}
			}
		}
	}
}
