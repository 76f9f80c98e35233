/*
 * Lists every recommended book class for company employees in one request, with pull-to-refresh
 * and no paging. Each refresh, including the one at start, runs getRecommendBookTask. On code 200
 * its handler replaces the whole list; otherwise it shows a toast and leaves the rows as they
 * were. A tapped row opens QiyeRecBookGroupList with that class's id and name.
 */
package com.veltanix.company.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.veltanix.company.employee.adapter.RecommendBookListAdapter;
import com.veltanix.company.manager.entity.RecommendBookGroup;
import com.veltanix.logic.ReaderAndEmployeeLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.List;

/**推荐图书类别列表（企业员工）
 * @Filename QiyeRecBook.java
 */
public class QiyeRecBook extends Activity implements CustomListView.ICustomListViewListener,
																View.OnClickListener, AdapterView.OnItemClickListener {

	private List<RecommendBookGroup> mDatas;
	private DialogUtils mDialogUtils;
	private RecommendBookListAdapter adapter;
	private CustomListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbenchcompany_recommendbooklist);
		init();
	}

	void init() {
		WorkbenchUtiles.changeToCompanyTitle(this, null);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.workbench_string26);
		listView = (CustomListView) findViewById(R.id.workbenchcompany_recommendbook_listView);
		listView.setPullRefreshEnable(true);
		// Load-more stays off because one request returns all classes; onLoadMore is left empty
		// for the same reason.
		listView.setPullLoadEnable(false);
		listView.setCustomListViewListener(this, 10);
		listView.setOnItemClickListener(this);
		mDialogUtils = new DialogUtils(this);
		mDatas = new ArrayList<RecommendBookGroup>();
		adapter = new RecommendBookListAdapter(this, mDatas);
		listView.setAdapter(adapter);
		onRefresh();		// 初次联网刷新数据
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// 列表有一个刷新头，数据位置比行号小 1
		if (position < 1 || position > mDatas.size()) {
			return;
		}
		Intent intent = new Intent(QiyeRecBook.this, QiyeRecBookGroupList.class);
		// position - 1 skips the header; the bounds check above rejects any position past the last
		// data row.
		intent.putExtra("BookClassId", mDatas.get(position - 1).getBookClassId());
		intent.putExtra("BookClassName", mDatas.get(position - 1).getBookClassName());
		startActivity(intent);
	}

	/**
	 * 刷新——每次取全部类别
	 */
	@Override
	public void onRefresh() {
		// A new task is created each time because an AsyncTask instance can run only once.
		new getRecommendBookTask().execute();
	}

	@Override
	public void onLoadMore() {
	}

	class getRecommendBookTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The network call happens here, off the main thread.
			return ReaderAndEmployeeLogic.getRecommendBookList();
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// Only the refresh indicator needs closing, since load-more never starts.
			listView.stopRefresh();

			Log.i("recbook", "recbook result = " + result);

			// An empty result is treated as a failed request, and the existing rows stay.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(QiyeRecBook.this, getResources().getString(R.string.workbench_failrequest));
			} else {
				JSONObject json = JSON.parseObject(result);
				int code = json.getIntValue("iResultCode");

				if (code == 200) {		// 查询成功
					List<RecommendBookGroup> list = JSON.parseArray(json.getString("oResultContent"), RecommendBookGroup.class);
					// Clearing before adding makes the list match the latest full response instead
					// of growing.
					mDatas.clear();
					mDatas.addAll(list);
					adapter.notifyDataSetChanged();
				} else {
					// Any non-200 code shows the server's message.
					ToastUtils.show(QiyeRecBook.this, json.getString("sResultMsgCN"));
				}
			}
		}
	}

}
