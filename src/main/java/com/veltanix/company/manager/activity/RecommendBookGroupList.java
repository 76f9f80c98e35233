/*
 * Lists the recommended books of one book class. onCreate takes BookClassId and BookClassName from
 * the intent. init sets the title from the name, sets up a pull-to-refresh list backed by mDatas
 * through the adapter, and calls onRefresh for the first load. onRefresh starts
 * getRecommendBookTask when the class id is non-empty, and the task's result replaces mDatas in
 * place before notifying the adapter. Tapping a row opens RecommendBookDetailActivity with that
 * entry's RecommendId.
 */
package com.veltanix.company.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.veltanix.company.manager.adapter.RecommendBookGroupListAdapter;
import com.veltanix.company.manager.entity.RecommendBookDetail;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.List;

public class RecommendBookGroupList extends Activity implements CustomListView.ICustomListViewListener, View.OnClickListener, AdapterView.OnItemClickListener
{
	private DialogUtils mDialogUtils;
	private String BookClassId;
	/**
	 * Passed to the adapter at construction and afterwards only cleared and refilled, never
	 * reassigned; onItemClick also reads from it.
	 */
	private List<RecommendBookDetail> mDatas;
	private RecommendBookGroupListAdapter adapter;
	private CustomListView listView;
	private String BookClassName;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbenchcompany_recommendbookgrouplist);

		BookClassId = getIntent().getStringExtra("BookClassId");
		BookClassName = getIntent().getStringExtra("BookClassName");
		init();
	}

	void init()
	{
		findViewById(R.id.title_left_button).setOnClickListener(this);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_text)).setText(BookClassName + "推荐");

		listView = (CustomListView) findViewById(R.id.workbenchcompany_recommendbook_listView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setCustomListViewListener(this, 10);
		listView.setOnItemClickListener(this);

		mDialogUtils = new DialogUtils(this);

		mDatas = new ArrayList<RecommendBookDetail>();
		adapter = new RecommendBookGroupListAdapter(this, mDatas);
		listView.setAdapter(adapter);

		WorkbenchUtiles.changeToCompanyTitle(this, null);
		onRefresh();
	}

	@Override
	public void onClick(final View v)
	{
		switch (v.getId())
		{
		case R.id.title_left_button:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	class getRecommendBookTask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(final Void... params)
		{
			return WorkBenchLogic.getRecommendBookGroupList(BookClassId);
		}

		@Override
		protected void onPostExecute(final String result)
		{
			mDialogUtils.dismiss();
			// Both list indicators are stopped before the result is checked, so they also end on a
			// failed load.
			listView.stopRefresh();
			listView.stopLoadMore();
			if (!WorkbenchUtiles.checkReturnCode(RecommendBookGroupList.this, result))
			{
				JSONObject json = JSON.parseObject(result);
				if (json.getIntValue("iResultCode") == 200)
				{
					// The list is cleared and refilled, so each refresh replaces the rows instead
					// of appending; a failed or non-200 response keeps the previous rows.
					List<RecommendBookDetail> list = JSON.parseArray(json.getString("oResultContent"), RecommendBookDetail.class);
					mDatas.clear();
					mDatas.addAll(list);
					adapter.notifyDataSetChanged();
				}

			}
		}

	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		Intent intent = new Intent(RecommendBookGroupList.this, RecommendBookDetailActivity.class);
		// position is taken as one past the data index, so a tap reported at position 1 opens
		// mDatas.get(0).
		intent.putExtra("RecommendId", mDatas.get(position - 1).getRecommendId());
		startActivity(intent);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with the End calls in onPause on the same string resource.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng16));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng16));
		WorkbenchUtiles.youMentTimeEnd(this);
	}

	@Override
	public void onRefresh()
	{
		// With an empty class id no request is made and mDatas stays empty.
		if (!TextUtils.isEmpty(BookClassId))
		{
			new getRecommendBookTask().execute();
		}

	}

	@Override
	public void onLoadMore()
	{
	}
}
