/*
 * Top-level list of recommended book classes. init sets up the title and a pull-to-refresh list
 * backed by mDatas, then calls onRefresh, which always starts getRecommendBookTask with no
 * arguments. The task fetches the group list off the main thread and, on a 200 result, replaces
 * mDatas in place and notifies the adapter. Tapping a row opens RecommendBookGroupList with that
 * group's BookClassId and BookClassName.
 */
package com.veltanix.company.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.veltanix.company.manager.adapter.RecommendBookListAdapter;
import com.veltanix.company.manager.entity.RecommendBookGroup;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.List;

public class RecommendBookList extends Activity implements CustomListView.ICustomListViewListener, View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Passed to the adapter in init and afterwards only cleared and refilled, never reassigned;
	 * onItemClick reads from it as well.
	 */
	private List<RecommendBookGroup> mDatas;
	private DialogUtils mDialogUtils;
	private RecommendBookListAdapter adapter;
	private CustomListView listView;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbenchcompany_recommendbooklist);

		init();
	}

	void init()
	{
		WorkbenchUtiles.changeToCompanyTitle(this, null);

		findViewById(R.id.title_left_button).setOnClickListener(this);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.workbench_string26);

		listView = (CustomListView) findViewById(R.id.workbenchcompany_recommendbook_listView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setCustomListViewListener(this, 10);
		listView.setOnItemClickListener(this);

		mDialogUtils = new DialogUtils(this);

		mDatas = new ArrayList<RecommendBookGroup>();
		adapter = new RecommendBookListAdapter(this, mDatas);
		listView.setAdapter(adapter);
		onRefresh();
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
			return WorkBenchLogic.getRecommendBookList();
		}

		@Override
		protected void onPostExecute(final String result)
		{
			mDialogUtils.dismiss();
			// Only the refresh indicator is stopped here because load-more is off; it stops before
			// the result check, so a failed load ends it too.
			listView.stopRefresh();
			if (!WorkbenchUtiles.checkReturnCode(RecommendBookList.this, result))
			{
				JSONObject json = JSON.parseObject(result);
				// Rows change only on a 200 code; otherwise the earlier list stays on screen.
				if (json.getIntValue("iResultCode") == 200)
				{
					List<RecommendBookGroup> list = JSON.parseArray(json.getString("oResultContent"), RecommendBookGroup.class);
					mDatas.clear();
					mDatas.addAll(list);
					adapter.notifyDataSetChanged();
				}

			}
		}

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

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		Intent intent = new Intent(RecommendBookList.this, RecommendBookGroupList.class);
		// position is one past the data index, so tapping position 1 sends group 0's id and name.
		intent.putExtra("BookClassId", mDatas.get(position - 1).getBookClassId());
		intent.putExtra("BookClassName", mDatas.get(position - 1).getBookClassName());
		startActivity(intent);
	}

	@Override
	public void onRefresh()
	{
		// No id is needed here, so every refresh issues a request.
		new getRecommendBookTask().execute();
	}

	@Override
	public void onLoadMore()
	{
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with the End calls in onPause on the same string resource.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng15));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng15));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}
