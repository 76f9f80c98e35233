/*
 * Lists the library's collected books page by page, with an optional keyword search, and opens a
 * book's detail screen on tap. onActivityCreated builds the view and then calls onRefresh to load
 * page 1; pull-to-refresh and load-more arrive as CustomListView callbacks. The trimmed search
 * text decides which task runs: empty text uses GetBookListTask, and any other text uses
 * SearchBookTask with that text URL-encoded into the path. mPageIndex and mRefreshFlag are shared
 * with the tasks: a refresh resets to page 1 and replaces mDatas, a load-more advances the page
 * and appends, and a failed load-more steps the page back. A page shorter than PAGE_SIZE turns
 * load-more off.
 */
package com.veltanix.workbench.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.veltanix.http.HttpUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.utils.Utils;
import com.veltanix.workbench.Utiles;
import com.veltanix.workbench.activity.WorkbenchBookDetails;
import com.veltanix.workbench.adapter.CollectBookAdapter;
import com.veltanix.workbench.entity.CollectBookEntity;
import com.veltanix.workbench.main.TomatoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 收录书籍界面的Fragment组件
 *
 */
public class CollectBookFragment extends Fragment implements CustomListView.ICustomListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * One-based number of the last page requested; incremented before a load-more request and
	 * decremented again if that request gets no reply.
	 */
	private int mPageIndex = 1;
	private final int PAGE_SIZE = 10;
	private Activity mContext;
	private TomatoApplication mApp;
	private CustomListView mListView;
	private EditText mSearch;
	private CollectBookAdapter mAdapter;
	/**
	 * True while the pending request is a refresh of page 1; the tasks then stop the refresh
	 * indicator and clear mDatas before adding the page.
	 */
	private boolean mRefreshFlag;
	private boolean mSearchFlag;
	private List<CollectBookEntity> mDatas;
	
	/**
	 * Stores the library name in the arguments; init prefixes it to the localized title suffix,
	 * and leaves the title unset when there are no arguments.
	 */
	public static CollectBookFragment newInstance(String libraryName) {
		CollectBookFragment fragment = new CollectBookFragment();
		Bundle args = new Bundle();
		args.putString("libraryName", libraryName);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.collect_book_fragment, container, false);
		// Taps on blank parts of the root reach onClick, which closes the soft keyboard and falls
		// to the default case.
		view.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		init();
		// Must follow init, because onRefresh reads mSearch and mListView and the tasks use mApp.
		onRefresh();
	}
	
	private void init() {
		View view = getView();
		view.findViewById(R.id.title_right_image).setVisibility(View.GONE);
		view.findViewById(R.id.title_left_button).setOnClickListener(this);
		view.findViewById(R.id.searchbook).setOnClickListener(this);
		TextView title = (TextView) view.findViewById(R.id.title_text);
		if (getArguments() != null) {
			title.setText(getArguments().getString("libraryName") + getResources().getString(R.string.library_collect_book));
		}
		
		mSearch = (EditText) view.findViewById(R.id.search);
		// Every editor action, such as the keyboard's search key, is handled like the search
		// button: empty text shows a toast and reloads the plain list, and anything else clears
		// the list and requests page 1 of the search; returning true consumes the action.
		mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Utiles.closeSoftKeyboard(getActivity(), getView());
				if (TextUtils.isEmpty(mSearch.getText().toString().trim())) {
					ToastUtils.show(getActivity(), "搜索内容不可为空");
					mSearchFlag = false;
					onRefresh();
				} else {
					// Clearing and notifying before the request empties the list at once instead
					// of when the results arrive.
					mDatas.clear();
					mAdapter.notifyDataSetChanged();
					mRefreshFlag = true;
					mSearchFlag = true;
					mPageIndex = 1;
					new SearchBookTask().execute(mPageIndex);
				}
				return true;
			}
		});
		Utils.handleEditTextFocusHint(mSearch, R.string.search_collect_book_hint);
		
		mListView = (CustomListView) view.findViewById(R.id.listView);
		mListView.setCustomListViewListener(this, 2);
		mContext = getActivity();
		mApp = (TomatoApplication) mContext.getApplication();
		mDatas = new ArrayList<CollectBookEntity>();
		mAdapter = new CollectBookAdapter(mContext, mDatas);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		Utiles.closeSoftKeyboard(getActivity(), getView());
		switch(view.getId()) {
		case R.id.title_left_button:
			mContext.onBackPressed();
			break;
		case R.id.searchbook:
			if (TextUtils.isEmpty(mSearch.getText().toString().trim())) {
				ToastUtils.show(getActivity(), "搜索内容不可为空");
				mSearchFlag = false;
				onRefresh();
			} else {
				mDatas.clear();
				mAdapter.notifyDataSetChanged();
				mRefreshFlag = true;
				mSearchFlag = true;
				mPageIndex = 1;
				new SearchBookTask().execute(mPageIndex);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		mPageIndex = 1;
		mRefreshFlag = true;
		// Re-enables load-more, which an earlier short or failed page may have switched off.
		mListView.setPullLoadEnable(true);
		// The current text, not mSearchFlag, picks the task, so a refresh after editing the box
		// searches for the new text.
		if (TextUtils.isEmpty(mSearch.getText().toString().trim())) {
			new GetBookListTask().execute(mPageIndex);
		} else {
			new SearchBookTask().execute(mPageIndex);
		}
	}
	
	@Override
	public void onLoadMore() {
		mRefreshFlag = false;
		if (TextUtils.isEmpty(mSearch.getText().toString().trim())) {
			// Pre-increment: with mPageIndex at 1, this requests page 2 and leaves mPageIndex at
			// 2.
			new GetBookListTask().execute(++mPageIndex);
		} else {
			new SearchBookTask().execute(++mPageIndex);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), WorkbenchBookDetails.class);
		// Subtracts one from the list position before indexing mDatas, so position 1 maps to the
		// first book.
		intent.putExtra("bookId", mDatas.get(position - 1).getBookId());
		startActivity(intent);
	}
	
	/**
	 * 查询书籍列表数据的任务类
	 *
	 */
	class GetBookListTask extends AsyncTask<Integer, Void, String> {
		
		@Override
		protected String doInBackground(Integer... params) {
			String url = "https://api.library-console.example/InLibraryConsole/Book/GetBookList/" + mApp.getManagerId() + "/" + mApp.getManagerKey() + "/" 
					+ mApp.getInLibraryId() + "/" + params[0] + "/" + PAGE_SIZE;
			String result = HttpUtils.request(url, new HashMap<String, String>());
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The refresh indicator is stopped only for refresh requests, while the load-more
			// indicator is stopped after every reply.
			if (mRefreshFlag) {
				mListView.stopRefresh();
			}
			mListView.stopLoadMore();
			
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), R.string.request_failed);
				// Undoes the increment from onLoadMore so the next load-more asks for the same
				// page again; a refresh stays on page 1.
				if (!mRefreshFlag) {
					mPageIndex--;
				}
			} else {
				JSONObject json = JSON.parseObject(result);
				// checkReturnCode receives the code and the Chinese message; when it returns true,
				// load-more is disabled and the current rows are kept.
				boolean isLogout = Utiles.checkReturnCode(getActivity(), json.getIntValue("iResultCode"), json.getString("sResultMsgCN"));
				if (isLogout)
				{
					mListView.setPullLoadEnable(false);
				}
				else if (json.getIntValue("iResultCode") != 200) {
					ToastUtils.show(getActivity(), R.string.request_failed);
					mListView.setPullLoadEnable(false);
					mAdapter.notifyDataSetChanged();
				} else {
					List<CollectBookEntity> datas = JSON.parseArray(json.getString("oResultContent"), CollectBookEntity.class); 
					if (mRefreshFlag) {
						mDatas.clear();
					}
					// With PAGE_SIZE 10, a page of 7 books means there are no more pages, so
					// load-more is switched off; a full page of 10 leaves it on, and an empty next
					// page then switches it off.
					if (datas.size() < PAGE_SIZE) {
						mListView.setPullLoadEnable(false);
					}
					
					mDatas.addAll(datas);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * 搜索书籍信息的任务类
	 *
	 */
	class SearchBookTask extends AsyncTask<Integer, Void, String> {
		
		@Override
		protected String doInBackground(Integer... params) {
			// The search text is read again on the worker thread when the request is built, then
			// trimmed and URL-encoded between the fixed Search segment and the page and size
			// segments.
			String url = "https://api.library-console.example/InLibraryConsole/Book/SearchBook/" + mApp.getManagerId() + "/" + mApp.getManagerKey() + "/" 
					+ mApp.getInLibraryId() + "/Search/" + Uri.encode(mSearch.getText().toString().trim()) + "/" + params[0] + "/" + PAGE_SIZE;
			String result = HttpUtils.request(url, new HashMap<String, String>());
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mRefreshFlag) {
				mListView.stopRefresh();
			}
			mListView.stopLoadMore();
			
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), R.string.request_failed);
				if (!mRefreshFlag) {
					mPageIndex--;
				}
			} else {
				JSONObject json = JSON.parseObject(result);
				boolean isLogout = Utiles.checkReturnCode(getActivity(), json.getIntValue("iResultCode"), json.getString("sResultMsgCN"));
				if (isLogout)
				{
					mAdapter.notifyDataSetChanged();
					mListView.setPullLoadEnable(false);
				}
				else if (json.getIntValue("iResultCode") != 200) {
					ToastUtils.show(getActivity(), R.string.request_failed);
					mListView.setPullLoadEnable(false);
				} else {
					List<CollectBookEntity> datas = JSON.parseArray(json.getString("oResultContent"), CollectBookEntity.class); 
					if (mRefreshFlag) {
						mDatas.clear();
					}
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
