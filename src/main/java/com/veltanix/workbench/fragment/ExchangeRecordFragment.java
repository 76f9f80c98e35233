/*
 * Shows the exchange records as a list loaded 10 at a time, with pull-to-refresh and load-more.
 * `onRefresh` resets to page 1 and `onLoadMore` advances the page. Both start
 * `GetBookExchangeListTask`, and `mRefreshFlag` tells its `onPostExecute` whether to replace the
 * list or append to it. An empty reply shows a toast and rolls back a load-more. A 404 reply on
 * refresh shows a single "no content" entry. A 200 reply adds the parsed entries, and a short page
 * turns load-more off.
 */
package com.veltanix.workbench.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.veltanix.TomatoApplication;
import com.veltanix.http.HttpUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.adapter.ExchangeRecordAdapter;
import com.veltanix.workbench.entity.ExchangeRecordEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 换书记录列表
 */
public class ExchangeRecordFragment extends Fragment implements CustomListView.ICustomListViewListener {
	private CustomListView mListView;
	private ExchangeRecordAdapter mAdapter;
	private Activity mContext;
	private TomatoApplication mApp;
	private List<ExchangeRecordEntity> mDatas;
	/**
	 * Page numbers start at 1. The value is raised before a load-more request and lowered again if
	 * that request gets no reply.
	 */
	private int mPageIndex = 1;
	private final int PAGE_SIZE = 10;
	/**
	 * True while a refresh is in flight and false for load-more; it decides whether the old rows
	 * are cleared.
	 */
	private boolean mRefreshFlag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.exchange_record_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		// `init` must run first, because `onRefresh` uses `mListView`.
		onRefresh();
	}

	private void init() {
		mListView = (CustomListView) getView().findViewById(R.id.listView);
		mListView.setPullLoadEnable(true);
		mListView.setCustomListViewListener(this, 3);
		mContext = getActivity();
		mApp = (TomatoApplication) mContext.getApplication();
		mDatas = new ArrayList<ExchangeRecordEntity>();
		mAdapter = new ExchangeRecordAdapter(mContext, mDatas);
		mListView.setSelector(R.color.transparent);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onRefresh() {
		mPageIndex = 1;
		mRefreshFlag = true;
		// Re-enables load-more, which an earlier short page or error may have turned off.
		mListView.setPullLoadEnable(true);
		new GetBookExchangeListTask().execute(new Integer[] { mPageIndex });
	}

	@Override
	public void onLoadMore() {
		mRefreshFlag = false;
		// Pre-increment: after page 1 is shown, this requests page 2.
		new GetBookExchangeListTask().execute(new Integer[] { ++mPageIndex });
	}

	class GetBookExchangeListTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... arg0) {
			// The request path carries the manager id, manager key, library id, page number and
			// page size.
			return HttpUtils.request(
					"https://api.library.example/InLibraryConsole/BookExchange/GetBookExchangeList/" + mApp.getManagerId() + "/" + mApp.getManagerKey() + "/" + mApp.getInLibraryId() + "/" + arg0[0] + "/" + PAGE_SIZE, new HashMap<String, String>());
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a refresh stops the refresh indicator, while the load-more indicator is always
			// stopped.
			if (mRefreshFlag) {
				mListView.stopRefresh();
			}
			mListView.stopLoadMore();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), R.string.request_failed);
				if (!mRefreshFlag) {
					// If page 3 fails, the index returns to 2, so the next load-more asks for page
					// 3 again.
					mPageIndex--;
				}
			} else {
				JSONObject json = JSON.parseObject(result);
				// A 404 on load-more leaves the existing rows in place; only a refresh replaces
				// them with the placeholder entry.
				if (json.getIntValue("iResultCode") == 404 && mRefreshFlag) {
					ExchangeRecordEntity entity = new ExchangeRecordEntity(); // 没有数据
					entity.setIfNoContent(true);
					mDatas.clear();
					mDatas.add(entity);
					mAdapter.notifyDataSetChanged();
				}
				if (WorkbenchUtiles.checkReturnCode(getActivity(), result)) {
					// Any code that `checkReturnCode` flags turns off further paging.
					mListView.setPullLoadEnable(false);
				} else {
					if (json.getIntValue("iResultCode") == 200) { // 有数据
						List<ExchangeRecordEntity> datas = JSON.parseArray(json.getString("oResultContent"), ExchangeRecordEntity.class);
						if (mRefreshFlag) {
							mDatas.clear();
						}
						// For example, 7 rows means this is the last page, so load-more is turned
						// off; exactly 10 leaves it on.
						if (datas.size() < PAGE_SIZE) {
							mListView.setPullLoadEnable(false);
						}
						mDatas.addAll(datas);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
