/*
 * Shows a paged list of a library's books, either the full list or the results of a keyword
 * search, and opens a book's detail screen on tap. Pull-to-refresh, load-more, the search button
 * and the keyboard action all lead into GetBookListTask or SearchBookTask, chosen by whether the
 * search field is empty. The activity shares mPageIndex, mRefreshFlag and mDatas with those tasks.
 * Callers set the page and the refresh flag before creating a task, and each task copies the flag
 * when it is built. Its onPostExecute then either replaces or appends to mDatas, and turns
 * load-more off once a short page arrives.
 */
package com.veltanix.workbench.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.android.component.CustomListView.ICustomListViewListener;
import com.green.tomato.R;
import com.veltanix.TomatoApplication;
import com.veltanix.http.HttpUtils;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.utils.Utils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.activity.WorkbenchBookDetails;
import com.veltanix.workbench.adapter.CollectBookAdapter;
import com.veltanix.workbench.entity.CollectBookEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//采书列表界面
public class CollectBookActivity extends Activity implements ICustomListViewListener, OnItemClickListener, OnClickListener{
	private CustomListView mListView;
	private DialogUtils mDialogUtils ;
	private CollectBookAdapter mAdapter;
	private List<CollectBookEntity> mDatas;
	
	private EditText mSearch;
	private TomatoApplication mApp;
	
	/**
	 * Pages are numbered from 1. onRefresh and a new search reset the page to 1, and onLoadMore
	 * increments it before requesting.
	 */
	private int mPageIndex = 1;
	private final int PAGE_SIZE = 10;
	/**
	 * True when the next task should replace the list rather than append to it. Tasks read it only
	 * once, when constructed, so it must be set before the task is created.
	 */
	private boolean mRefreshFlag;
	private boolean mSearchFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_book_fragment);
		
		findViewById(R.id.mainscreen).setOnClickListener(this);
		
		init();
	}
	

	private void init() {
		mDialogUtils = new DialogUtils(this);

		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		findViewById(R.id.searchbook).setOnClickListener(this);
		TextView titleTv = (TextView) findViewById(R.id.title_text);
		
		if(getIntent() != null){
			String libraryName = getIntent().getStringExtra("libraryName");
			// String.valueOf turns a missing extra into the text "null" instead of throwing.
			titleTv.setText(new StringBuilder(String.valueOf(libraryName)).append(getResources().getString(R.string.library_collect_book)));
		}

		mSearch = (EditText) findViewById(R.id.search);
		mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter sends both down and up events. Only the down event runs the
				// search, and the up event is consumed, so one press starts one request.
				if(event != null && event.getAction() != KeyEvent.ACTION_DOWN){
					return true;
				}
				WorkbenchUtiles.closeSoftKeyboard(CollectBookActivity.this, findViewById(R.id.mainscreen));
				
				// An empty query falls back to the full list through onRefresh, which picks
				// GetBookListTask because the field is empty.
				if(TextUtils.isEmpty(mSearch.getText().toString().trim())){
					ToastUtils.show(CollectBookActivity.this, R.string.workbench_contentisempty);
					
					mSearchFlag = false;
					onRefresh();//刷新列表
				}else{
					//搜索图书
					mDatas.clear();
					// The list is emptied and redrawn at once, so old rows are not shown while the
					// first page of results loads.
					mAdapter.notifyDataSetChanged();
					mRefreshFlag = true;
					mSearchFlag = true;
					mPageIndex = 1;
					SearchBookTask task = new SearchBookTask();
					task.execute(mPageIndex);
				}
				
				return true;
			}
		});
		Utils.handleEditTextFocusHint(mSearch, R.string.search_collect_book_hint);
		
		mListView = (CustomListView) findViewById(R.id.listView);
		mListView.setCustomListViewListener(CollectBookActivity.this, 2);
		mApp = (TomatoApplication)getApplication();
		
		//添加listView
		mDatas = new ArrayList<CollectBookEntity>();
		mAdapter = new CollectBookAdapter(this, mDatas);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		//首次进来的时候刷新
		onRefresh();
		
	}

	@Override
	public void onClick(View v) {
		WorkbenchUtiles.closeSoftKeyboard(this, findViewById(R.id.mainscreen));
		
		switch (v.getId()) {
		case R.id.title_left_button:
			CollectBookActivity.this.onBackPressed();
			break;
		case R.id.searchbook://搜索
			if(TextUtils.isEmpty(mSearch.getText().toString().trim())){
				ToastUtils.show(getApplicationContext(), R.string.workbench_contentisempty);
				mSearchFlag = false;
				onRefresh();
			}else{
				//搜索图书
				mDatas.clear();
				mAdapter.notifyDataSetChanged();
				mRefreshFlag = true;
				mSearchFlag = true;
				mPageIndex = 1;
				SearchBookTask task = new SearchBookTask();
				task.execute(mPageIndex);
			}
			break;

		default:
			break;
		}
	}

	// 刷新
	@Override
	public void onRefresh() {
		mPageIndex = 1;
		mRefreshFlag = true;
		// Load-more is re-enabled because an earlier short page may have turned it off.
		mListView.setPullLoadEnable(true);
		
		if(TextUtils.isEmpty(mSearch.getText().toString().trim())){
			GetBookListTask task = new GetBookListTask();
			task.execute(mPageIndex);
		}else{
			//搜索图书
			SearchBookTask task = new SearchBookTask();
			task.execute(mPageIndex);
		}
		
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// This is an append: the task built next copies false, so its page is added after the
		// existing rows.
		mRefreshFlag = false;
		
		if(TextUtils.isEmpty(mSearch.getText().toString().trim())){
			++mPageIndex;
			GetBookListTask task = new GetBookListTask();
			task.execute(mPageIndex);
		}else{
			//搜索图书
			++mPageIndex;
			SearchBookTask task = new SearchBookTask();
			task.execute(mPageIndex);
		}
	}
	
	//刷新图书列表的后台任务
		class GetBookListTask extends AsyncTask<Integer, Void, String>{
			/**
			 * The flag is copied at construction, so a later call changing mRefreshFlag cannot
			 * alter how this response is merged.
			 */
			private final boolean mRefresh = mRefreshFlag;

			@Override
			protected void onPreExecute() {
				mDialogUtils.show();
				mDialogUtils.cancleDialog();
			}

			@Override
			protected String doInBackground(Integer... params) {
				StringBuilder urlBuilder = new StringBuilder(
						"https://api.readhub.example/InLibraryConsole/Book/GetBookList/").append(mApp.getManagerId())
						.append("/").append(mApp.getManagerKey()).append("/")
						.append(mApp.getInLibraryId()).append("/");

				// For example, page 3 ends the path with 3/10.
				urlBuilder.append(params[0]).append("/").append(PAGE_SIZE);

				return HttpUtils.request(urlBuilder.toString(),
						new HashMap<String, Object>());
			}

			@Override
			protected void onPostExecute(String result) {
				mDialogUtils.dismiss();

				if (mRefresh) {
					mListView.stopRefresh();
				}

				mListView.stopLoadMore();
				if (!WorkbenchUtiles.checkReturnCode(CollectBookActivity.this, result)) {
					
					JSONObject obj = JSON.parseObject(result);
					
					if (obj.getIntValue("iResultCode") == 200) 
					{
						List<CollectBookEntity> bookLists = JSON.parseArray(obj
								.getString("oResultContent"),
								CollectBookEntity.class);

						if (mRefresh) {
							mDatas.clear();// 刷新的时候清空数据，不刷新的时候是保持数据，进行分页的提取
						}

						// A page shorter than PAGE_SIZE marks the end. With 23 books, pages 1 and
						// 2 give 10 each, page 3 gives 3, and load-more is disabled. With exactly
						// 20 books, page 3 comes back empty and disables it.
						if (bookLists.size() < PAGE_SIZE) {
							mListView.setPullLoadEnable(false);
						}

						mDatas.addAll(bookLists);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// Any reply that checkReturnCode flags also stops paging until the next
					// refresh re-enables it.
					mListView.setPullLoadEnable(false);
				}
			}
		}
		
		//搜索图书的后台任务
		class SearchBookTask extends AsyncTask<Integer, Void, String>{
			private final boolean mRefresh = mRefreshFlag;
			/**
			 * The keyword is trimmed and URL-encoded when the task is built, so spaces or slashes
			 * in it stay inside one path segment.
			 */
			private final String mKeyword = Uri.encode(mSearch.getText().toString().trim());

			@Override
			protected void onPreExecute() {
				mDialogUtils.show();
				mDialogUtils.cancleDialog();
			}

			@Override
			protected String doInBackground(Integer... params) {
				StringBuilder urlBuilder = new StringBuilder("https://api.readhub.example/InLibraryConsole/Book/SearchBook/").append(mApp.getManagerId())
						.append("/").append( mApp.getManagerKey()).append("/").append(mApp.getInLibraryId()).append("/")
						.append("Search").append("/").append(mKeyword).append("/");
				urlBuilder.append(params[0]).append("/").append(PAGE_SIZE);

			    return HttpUtils.request(urlBuilder.toString(), new HashMap<String,Object>());
			}

			@Override
			protected void onPostExecute(String result) {
				mDialogUtils.dismiss();
				
				if(mRefresh){
					mListView.stopRefresh();
				}
				
				mListView.stopLoadMore();
				if(!WorkbenchUtiles.checkReturnCode(CollectBookActivity.this, result)){
					
					JSONObject obj = JSON.parseObject(result);
					
					if(obj.getIntValue("iResultCode")==200){
						List<CollectBookEntity> bookLists = JSON.parseArray(
								obj.getString("oResultContent"), CollectBookEntity.class);
						
						if(mRefresh){
							mDatas.clear();//刷新的时候清空数据，不刷新的时候是保持数据，进行分页的提取
						}
						
						if(bookLists.size()<PAGE_SIZE){
							mListView.setPullLoadEnable(false);
						}
						
						mDatas.addAll(bookLists);
						mAdapter.notifyDataSetChanged();
					}
				}else{
					// Unlike the list task, a flagged reply also redraws the adapter. This matters
					// after a new search has already cleared mDatas.
					mAdapter.notifyDataSetChanged();
					mListView.setPullLoadEnable(false);
				}
			}
			
		}

	//跳转到图书详情界面
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(CollectBookActivity.this, WorkbenchBookDetails.class);
		// position is one past the index in mDatas, so position 1 opens the first book.
		intent.putExtra("bookId", mDatas.get(position-1).getBookId());
		
		startActivity(intent);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		//友盟统计
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng40));
		// These begin calls are paired with the end calls in onPause, which use the same string
		// resource.
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		//友盟统计
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng40));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}
