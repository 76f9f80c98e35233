/*
 * Lists the recommended books of one class given by the "BookClassId" and "BookClassName" extras,
 * with pull-to-refresh on and load-more off. init attaches an adapter that shares mDatas, then
 * calls onRefresh, which starts getRecommendBookTask only when the class id is non-empty. On a 200
 * response the task replaces the content of mDatas in place and notifies the adapter. Any other
 * code shows the server's sResultMsgCN text instead. Tapping a row opens QiyeRecBookDetail with
 * that item's RecommendId.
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
import com.veltanix.company.manager.adapter.RecommendBookGroupListAdapter;
import com.veltanix.company.manager.entity.RecommendBookDetail;
import com.veltanix.logic.ReaderAndEmployeeLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.List;

/**推荐图书各年级列表
 * @Filename QiyeRecBookGroupList.java
 */
public class QiyeRecBookGroupList extends Activity implements CustomListView.ICustomListViewListener,
																View.OnClickListener, AdapterView.OnItemClickListener {
	
	private CustomListView listView;
	private DialogUtils mDialogUtils;
	private RecommendBookGroupListAdapter adapter;
	/**
	 * This is the same list instance handed to the adapter in init. It must be changed in place
	 * with clear and addAll, because reassigning it would leave the adapter showing the old list.
	 */
	private List<RecommendBookDetail> mDatas;
	private String BookClassId;		// 类别ID
	private String BookClassName;	// 类别名称
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbenchcompany_recommendbookgrouplist);
		BookClassId = getIntent().getStringExtra("BookClassId");
		BookClassName = getIntent().getStringExtra("BookClassName");
		init();
	}

	void init() {
		findViewById(R.id.title_left_button).setOnClickListener(this);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_text)).setText(BookClassName + "推荐");
		listView = (CustomListView) findViewById(R.id.workbenchcompany_recommendbook_listView);
		listView.setPullRefreshEnable(true);
		// Load-more is disabled, so onLoadMore has nothing to do.
		listView.setPullLoadEnable(false);
		listView.setCustomListViewListener(this, 10);
		listView.setOnItemClickListener(this);
		mDialogUtils = new DialogUtils(this);
		mDatas = new ArrayList<RecommendBookDetail>();
		adapter = new RecommendBookGroupListAdapter(this, mDatas);
		listView.setAdapter(adapter);
		WorkbenchUtiles.changeToCompanyTitle(this, null);
		// The first load takes the same path as a pull refresh, so both share the empty-id check.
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
		Intent intent = new Intent(QiyeRecBookGroupList.this, QiyeRecBookDetail.class);
		// The clicked position is shifted down by one before indexing mDatas, so position 1 maps
		// to mDatas.get(0).
		intent.putExtra("RecommendId", mDatas.get(position - 1).getRecommendId());
		startActivity(intent);
	}

	/**
	 * 刷新——联网请求刚开始时数据
	 */
	@Override
	public void onRefresh() {
		if (!TextUtils.isEmpty(BookClassId)) {
			new getRecommendBookTask().execute();
		}
	}

	/**
	 * 加载更多
	 */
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
			return ReaderAndEmployeeLogic.getRecommendBookGroupList(BookClassId);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// Both indicators are stopped on every completion, success or failure, so the list
			// leaves its refreshing state whichever gesture started the load.
			listView.stopRefresh();
			listView.stopLoadMore();
			
			Log.i("recbook", "recbookGroup result = " + result);
			
			// A null or empty result is treated as a failed request, and nothing is parsed.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(QiyeRecBookGroupList.this, getResources().getString(R.string.workbench_failrequest));
			} else {
				JSONObject json = JSON.parseObject(result);
				int code = json.getIntValue("iResultCode");
				
				if (code == 200) {		// 查询成功
					// The whole list is replaced rather than appended to, so each refresh shows
					// exactly the latest server result.
					List<RecommendBookDetail> list = JSON.parseArray(json.getString("oResultContent"), RecommendBookDetail.class);
					mDatas.clear();
					mDatas.addAll(list);
					adapter.notifyDataSetChanged();
				} else {
					ToastUtils.show(QiyeRecBookGroupList.this, json.getString("sResultMsgCN"));
				}
			}
		}
	}
	
}
