/*
 * Screen that lists company libraries page by page from the server, optionally filtered by a
 * search term, and opens EmployeeRegister with the id and name of the tapped library. A refresh
 * reads the search box, resets to page 1 and replaces the list; it runs on start, on pull, from
 * the search button and from the keyboard action. Load-more asks for the next page with the same
 * term and appends the rows. Both paths run ChooseLibTask, whose result handler uses mRefreshFlag
 * to decide between replacing and appending, and uses the page size to decide whether load-more
 * stays enabled.
 */
package com.veltanix.company.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.veltanix.company.employee.adapter.ChooseLibAdapter;
import com.veltanix.entity.QiyeLibInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业用户注册前选择所在的企业馆（可按名称搜索），选中后进入 EmployeeRegister
 */
public class ChooseLib extends Activity implements View.OnClickListener,
		CustomListView.ICustomListViewListener {

	public static final String TAG = "ChooseLib";
	private final int PAGE_SIZE = 10; // 每页条数
	/**
	 * 1-based page number sent to the server; it is raised before a load-more request and lowered
	 * again if that request fails.
	 */
	private int mPageIndex = 1;// 页码
	/**
	 * True for a refresh, which replaces the list; false for load-more, which appends.
	 */
	private boolean mRefreshFlag; // 是否刷新
	private CustomListView lv;
	private EditText search_edit;// 搜索框
	private List<QiyeLibInfo> info = new ArrayList<QiyeLibInfo>();
	private ChooseLibAdapter adapter;
	private DialogUtils mDialogUtils;
	/**
	 * Search term captured at the last refresh; load-more reuses it even if the box has been
	 * edited since.
	 */
	private String searContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_lib_layout);
		findViews();
		onRefresh();
	}

	private void findViews() {
		mDialogUtils = new DialogUtils(this);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText("选择企业馆");
		search_edit = (EditText) findViewById(R.id.choose_lib_search_edit);
		findViewById(R.id.choose_lib_search_btn).setOnClickListener(this);
		adapter = new ChooseLibAdapter(this, info);
		lv = (CustomListView) findViewById(R.id.choose_lib_list);
		lv.setCustomListViewListener(this, 10);
		lv.setPullRefreshEnable(true);
		// Load-more stays off until a full page shows there may be more rows.
		lv.setPullLoadEnable(false);
		lv.setAdapter(adapter);
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				WorkbenchUtiles.closeSoftKeyboard(ChooseLib.this, search_edit);
				onRefresh();
				return false;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表有一个刷新头，数据位置比行号小 1
				if (position < 1 || position > info.size()) {
					return;
				}
				QiyeLibInfo lib = info.get(position - 1);
				Intent intent = new Intent(ChooseLib.this, EmployeeRegister.class);
				intent.putExtra("libId", lib.getLibraryId());
				intent.putExtra("libName", lib.getLibraryName());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		WorkbenchUtiles.closeSoftKeyboard(this, search_edit);
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.choose_lib_search_btn:
			onRefresh();
			break;
		default:
			break;
		}
	}

	/** 下拉刷新：按搜索框内容（为空时全部）从第一页取 **/
	@Override
	public void onRefresh() {
		searContent = search_edit.getText().toString().trim();
		mRefreshFlag = true;
		mPageIndex = 1;
		new ChooseLibTask().execute(mPageIndex);
	}

	@Override
	public void onLoadMore() {
		mRefreshFlag = false;
		// Incremented before the request so the task sees the new page; onPostExecute undoes it if
		// nothing comes back.
		mPageIndex++;
		new ChooseLibTask().execute(mPageIndex);
	}

	/**
	 * 获取企业馆列表
	 */
	class ChooseLibTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			mDialogUtils.setResId(R.string.isloadingdata);
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// An empty term is sent as the path segment "0". Anything else is percent-encoded so
			// spaces or slashes cannot break the path; for example "a b" becomes "a%20b".
			String key = TextUtils.isEmpty(searContent) ? "0" : Uri.encode(searContent);
			String path = "https://api.library-app.example/QiYe/Register/QiYeInLibraryList/"
					+ key + "/" + params[0] + "/" + PAGE_SIZE;
			return HttpConnect.doGet(path);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			Log.i(TAG, "company library list = " + result);
			lv.stopRefresh();
			lv.stopLoadMore();
			if (TextUtils.isEmpty(result)) {
				// Only a failed load-more rolls back, so the next attempt requests the same page
				// again; a refresh already sits on page 1.
				if (!mRefreshFlag) {
					mPageIndex--;
				}
				ToastUtils.show(ChooseLib.this, R.string.check_intent);
				return;
			}
			JSONObject json = JSON.parseObject(result);
			int iResultCode = json.getIntValue("iResultCode");
			if (iResultCode == 404) { // 没有（更多）企业馆
				lv.setPullLoadEnable(false);
				// On a refresh this means no match, so the old list is cleared; on load-more the
				// current rows stay and only loading stops.
				if (mRefreshFlag) {
					info.clear();
					adapter.notifyDataSetChanged();
					ToastUtils.show(ChooseLib.this, "没有找到企业馆");
				}
			} else if (iResultCode == 200) {
				List<QiyeLibInfo> data = JSON.parseArray(json.getString("oResultContent"), QiyeLibInfo.class);
				if (mRefreshFlag) {
					info.clear();
				}
				// A full page keeps load-more on: 10 rows means there may be more, while 7 rows
				// means this was the last page.
				lv.setPullLoadEnable(data.size() >= PAGE_SIZE);
				info.addAll(data);
				adapter.notifyDataSetChanged();
			} else {
				// Any other code shows the server's Chinese message and leaves the list as it is.
				ToastUtils.show(ChooseLib.this, json.getString("sResultMsgCN"));
			}
		}
	}
}
