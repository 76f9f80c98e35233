/*
 * Shows a paged list of activities for one library, named and identified by the launching intent's
 * extras, fetched ten at a time from a remote endpoint. onRefresh and onLoadMore set the page
 * number and mRefreshFlag, then start GetDatasTask, whose onPostExecute reads that flag to either
 * replace or append to mData, the list the adapter also holds. The two radio buttons change the
 * type filter sent in the request and reload from page one. Tapping a row opens SingleActivity or
 * ThemeActivity with that row's activity id.
 */
package com.veltanix.reader.activity.side;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.veltanix.entity.SideMoreActivityInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.adapter.SideMoreActivityAdapter;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.List;

public class LibActivity extends Activity implements View.OnClickListener,
		CustomListView.ICustomListViewListener {
	public final String TAG = "LibActivity";
	private Button lib_ac_back;
	private TextView title;

	private RadioButton have_join;
	private RadioButton all_activity;
	/**
	 * Filter segment of the request path; starts at 1 and is set to 1 or 0 by the two radio
	 * buttons.
	 */
	private int type = 1;
	private String libName;
	private String libId;
	private CustomListView mListView;
	private int libType;
	/**
	 * One-based page number; reset to 1 by onRefresh and advanced by onLoadMore before each
	 * request.
	 */
	private int mPageIndex = 1;
	private final int PAGE_SIZE = 10;
	private SideMoreActivityAdapter mAdapter;
	List<SideMoreActivityInfo> mData;
	/**
	 * True while a refresh is pending and false for a load-more, so the result handler knows
	 * whether to clear mData before adding rows.
	 */
	private boolean mRefreshFlag;
	private DialogUtils mDialogUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		libName = bundle.getString("libName");
		libId = bundle.getString("libId");
		libType = bundle.getInt("type");

		// Type 2 also gets white title styling and a different back button background in findView.
		if (libType == 1) {
			setContentView(R.layout.lib_activity);
		} else if (libType == 2) {
			setContentView(R.layout.lib_activity_company);
		}
		findView();
	}

	private void findView() {
		lib_ac_back = (Button) findViewById(R.id.lib_ac_back);
		have_join = (RadioButton) findViewById(R.id.have_join);
		all_activity = (RadioButton) findViewById(R.id.all_activity);
		title = (TextView) findViewById(R.id.lib_ac_title);
		 mListView = (CustomListView) findViewById(R.id.listView);

		title.setText(libName);

		lib_ac_back.setOnClickListener(this);
		have_join.setOnClickListener(this);
		all_activity.setOnClickListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setCustomListViewListener(this,11);
		mData = new ArrayList<SideMoreActivityInfo>();
		mAdapter = new SideMoreActivityAdapter(this, mData, 1);
		mListView.setAdapter(mAdapter);
		if (libType == 2) {
			findViewById(R.id.lib_ac_back)
					.setBackgroundResource(R.drawable.employee_left_btn);
			findViewById(R.id.layout_title_rl).setBackgroundResource(
					R.color.qiye_title_bg);
			((TextView) findViewById(R.id.lib_ac_title)).setTextColor(Color.WHITE);

		}
		// The first page is requested as soon as the views and adapter are wired up.
		onRefresh();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// List positions map to mData by subtracting one, so position 1 opens the first
				// item.
				SideMoreActivityInfo info = mData.get(position - 1);
				Intent intent = new Intent();
				intent.putExtra("activityId", info.getActivityID() + "");
				intent.putExtra("type", libType);
				// Only the exact string "true" opens SingleActivity; any other value opens
				// ThemeActivity.
				if (info.getIsSingleActivity().equals("true")) {
					intent.setClass(LibActivity.this, SingleActivity.class);
				}else
				{
					intent.setClass(LibActivity.this, ThemeActivity.class);
				}
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lib_ac_back:
			finish();
			break;

		case R.id.have_join:
			type = 1;
			onRefresh();

			break;

		case R.id.all_activity:
			type = 0;
			onRefresh();
			break;
		}

	}

	class GetDatasTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils = new DialogUtils(LibActivity.this);
			mDialogUtils.setResId(R.string.get_data);
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// The path carries libId, type, page and page size, e.g. type 1 and page 2 end in
			// "/1/2/10".
			String url = "https://api.library.example/LibraryActivity/LibraryActivityList/"
					+ libId + "/" + type + "/" + params[0] + "/" + PAGE_SIZE;
			String result = HttpConnect.doGet(url);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "lib act List result =" + result);
			mDialogUtils.dismiss();
			if (mRefreshFlag)
				mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.stopRefresh();
			// A null or empty response shows a network hint and leaves the current rows unchanged.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(LibActivity.this, R.string.check_intent);
				return;
			}
			JSONObject json = JSON.parseObject(result);
			int iResultCode = json.getIntValue("iResultCode");
			if (iResultCode == 200) {
				List<SideMoreActivityInfo> datas = JSON.parseArray(
						json.getString("oResultContent"),
						SideMoreActivityInfo.class);
				if (mRefreshFlag)
					mData.clear();
				// A page shorter than ten rows is taken as the last one, so pull-to-load is turned
				// off.
				if (datas.size() < PAGE_SIZE)
					mListView.setPullLoadEnable(false);
				mData.addAll(datas);
				mAdapter.notifyDataSetChanged();
			} else if (iResultCode == 404) {
				if (mRefreshFlag) {
					mData.clear();
					mAdapter.notifyDataSetChanged();
				}
				mListView.setPullLoadEnable(false);
			} else {
				ToastUtils.show(LibActivity.this,
						json.getString("sResultMsgCN"));
				mListView.setPullLoadEnable(false);
			}
		}
	}

	@Override
	public void onRefresh() {
		mPageIndex = 1;
		mRefreshFlag = true;
		// Load-more is re-enabled here because an earlier short or empty page may have turned it
		// off.
		mListView.setPullLoadEnable(true);
		new GetDatasTask().execute(mPageIndex);

	}

	@Override
	public void onLoadMore() {
		mRefreshFlag = false;
		// Pre-increment advances the page before the request, so the first load-more after a
		// refresh asks for page 2.
		new GetDatasTask().execute(++mPageIndex);

	}

	@Override
	public void onResume() {
		super.onResume();
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng69));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng69));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}
