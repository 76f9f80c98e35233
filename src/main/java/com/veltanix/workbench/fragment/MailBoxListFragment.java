/*
 * Shows a paged list of console messages fetched from the server, ten per page, with
 * pull-to-refresh and load-more. onRefresh and onLoadMore set mPageIndex and mRefreshFlag before
 * starting GetMessageTask. Its onPostExecute reads the same flag to decide whether to replace or
 * append to mDatas, the list the adapter displays. Tapping an unread message marks it read
 * locally, starts ChangeMessageStateTask without waiting for its result, sets a shared refresh
 * flag and opens the detail screen.
 */
package com.veltanix.workbench.fragment;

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
import com.veltanix.BaseApp;
import com.veltanix.TomatoApplication;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.adapter.MailBoxAdapter;
import com.veltanix.workbench.entity.MailBoxEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MailBoxListFragment extends Activity implements CustomListView.ICustomListViewListener,
		AdapterView.OnItemClickListener {
	private String TAG = "MailBoxListFragment";

	/**
	 * True while the running fetch is a refresh of page 1 and false for load-more; onPostExecute
	 * reads it to choose between clearing and appending, and to decide whether to roll back the
	 * page index.
	 */
	private boolean mRefreshFlag;

	/**
	 * One-based page number sent to the server; it is raised before a load-more request and
	 * lowered again if that request returns nothing.
	 */
	private int mPageIndex = 1;

	private static final int PAGE_SIZE = 10;

	private CustomListView mListView;

	private TomatoApplication mApp;

	/**
	 * The adapter is given this same list, so every change is followed by notifyDataSetChanged on
	 * the main thread.
	 */
	private List<MailBoxEntity> mDatas;

	private MailBoxAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailbox_list_fragment);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		init();
		// Loads the first page at once, after init has created the list, adapter and mApp that the
		// task reads.
		onRefresh();
	}

	private void init() {
		((TextView) findViewById(R.id.title_text)).setText(R.string.mailbox);
		mListView = (CustomListView) findViewById(R.id.listView);
		mApp = (TomatoApplication) getApplication();
		mListView.setPullLoadEnable(true);
		mListView.setCustomListViewListener(this, 1);
		mListView.setOnItemClickListener(this);
		mDatas = new ArrayList<MailBoxEntity>();
		mAdapter = new MailBoxAdapter(this, mDatas);
		mListView.setSelector(R.drawable.bg_white_select);
		mListView.setAdapter(mAdapter);
		if (BaseApp.LOGINFLAG == 2) {
			WorkbenchUtiles.changeToCompanyTitle(this, null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the list has a header row, so positions are shifted by one
		MailBoxEntity mData = mDatas.get(position - 1);
		// Only unread entries send the server update; the local state switches to read right away,
		// so a second tap sends no second request.
		if (mData.getIsReadState().equals("未读")) {
			new ChangeMessageStateTask(mData.getMessageTextId()).execute();
			mData.setIsReadState("已读");
			mAdapter.notifyDataSetChanged();
			WorkbenchUtiles.NEEDTOREFRESH = true;
		}
		Intent intent = new Intent(this, MailBoxDetailFragment.class);
		intent.putExtra("MailBoxEntity", mData);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts from page 1 and turns load-more back on, because a short last
		// page may have turned it off.
		mPageIndex = 1;
		mRefreshFlag = true;
		mListView.setPullLoadEnable(true);
		new GetMessageTask().execute(mPageIndex);

	}

	@Override
	public void onLoadMore() {
		mRefreshFlag = false;
		// Pre-increment, so the task reads the next page number; after page 1, load-more asks for
		// page 2.
		new GetMessageTask().execute(++mPageIndex);
	}

	class GetMessageTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... params) {
			// The path carries manager id, key, library id, page, page size and, past page 1 with
			// a non-empty list, the id of the first listed message, else 0. The page number is
			// read from mPageIndex, not from params. For page 2 with first message id 57, it ends
			// in "/2/10/57".
			String url = "https://api.service.example/InLibraryConsole/ConsoleMessage/GetConsoleMessage/" + mApp.getManagerId() + "/" + mApp.getManagerKey() + "/"
					+ mApp.getInLibraryId() + "/" + mPageIndex + "/" + PAGE_SIZE + "/" + (mPageIndex == 1 || mDatas.isEmpty() ? 0 : mDatas.get(0).getMessageTextId());
			return HttpUtils.request(url, new HashMap<String, String>());
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a refresh stops the refresh spinner; stopLoadMore is called in both cases.
			if (mRefreshFlag)
				mListView.stopRefresh();
			mListView.stopLoadMore();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(MailBoxListFragment.this, R.string.request_failed);
				// A failed load-more undoes its increment so the next try asks for the same page;
				// a failed refresh stays on page 1.
				if (!mRefreshFlag)
					mPageIndex--;
			} else {
				JSONObject object = JSON.parseObject(result);
				// A 404 on refresh replaces the list with one placeholder entry flagged as no
				// content and removes the click listener so it cannot be opened; a 404 on
				// load-more leaves the list as it is.
				if (object.getIntValue("iResultCode") == 404) {
					if (mRefreshFlag) {
						mDatas.clear();
						MailBoxEntity mData = new MailBoxEntity();
						mData.setIfNoContent(true);
						mDatas.add(mData);
						mListView.setOnItemClickListener(null);
						mAdapter.notifyDataSetChanged();
					}
				}
				// When checkReturnCode reports true, paging is turned off and the body is not
				// parsed further.
				if (WorkbenchUtiles.checkReturnCode(MailBoxListFragment.this, result)) {
					mListView.setPullLoadEnable(false);
					return;
				}
				if (object.getIntValue("iResultCode") == 200) {
					List<MailBoxEntity> entitys = JSON.parseArray(object.getString("oResultContent"), MailBoxEntity.class);
					if (mRefreshFlag)
						mDatas.clear();
					// A page shorter than PAGE_SIZE is taken as the last one; 7 results turn
					// load-more off.
					if (entitys.size() < PAGE_SIZE) {
						mListView.setPullLoadEnable(false);
					}
					mDatas.addAll(entitys);
					// Puts the click listener back after an earlier 404 placeholder removed it.
					mListView.setOnItemClickListener(MailBoxListFragment.this);
					mAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	class ChangeMessageStateTask extends AsyncTask<Void, Void, String> {
		private int messageTextId;

		public ChangeMessageStateTask(int messageTextId) {
			this.messageTextId = messageTextId;
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "https://api.service.example/InLibraryConsole/ConsoleMessage/SetMessageState/" + mApp.getManagerId() + "/"
					+ mApp.getManagerKey() + "/" + mApp.getInLibraryId() + "/Read/" + messageTextId + "/Delete/0";
			// The response is not examined; the list already shows the message as read.
			return HttpConnect.doGet(url);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Tracking calls come in pairs: onPause ends them with the same string resource.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng20));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng20));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}
