/*
 * Shows paged search results for either books or library nodes, the mode being read each time from
 * the static SearchActivity.keyword (0 means books). The first query comes in the "edit" extra and
 * onCreate runs onRefresh at once. onRefresh, onLoadMore and getNewDatas set mPageIndex and
 * mRefreshFlag, then start an AsyncTask that fetches one page over HTTP using the shared edit
 * field. onPostExecute parses the JSON, replaces or extends the list for the current mode, and
 * turns off further loading when a page is short or the server reports no results. A tap on a row
 * opens the detail screen for that book or library.
 */
package com.veltanix.reader.activity.side;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.adapter.SearchLibResAdapter;
import com.veltanix.reader.adapter.SearchResAdapter;
import com.veltanix.entity.BookInfo;
import com.veltanix.entity.InLibInfo;
import com.veltanix.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchBookOrLibActivity extends Activity implements CustomListView.ICustomListViewListener,View.OnClickListener{

	public static final String TAG = "SearchBookOrLibActivity";
	private ImageView search_img;
	private EditText search_eidt;
	private TextView cancel_search_btn;
	private CustomListView result_listvisw;
	private RelativeLayout search_rl_3;
	// 返回按钮
	private Button search_back_btn;
	// 结果
	private SearchResAdapter adapter;
	List<BookInfo> bookInfo;
	//库
	private SearchLibResAdapter libAdapter;
	List<InLibInfo> libInfo;
	// 完成搜索后得到搜索框的内容
	String edit = "";
	/**
	 * True for a first-page request (refresh or new search), so a non-empty reply replaces the
	 * rows; false for load-more, so rows are appended and a failed fetch can step the page back.
	 */
	private boolean mRefreshFlag;// -刷新、加在更多标志
	/**
	 * Page numbers start at 1 and are sent as a URL segment.
	 */
	private int mPageIndex = 1;
	/**
	 * Also the cut-off for paging: a reply with fewer items than this turns load-more off.
	 */
	private final int PAGE_SIZE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = LayoutInflater.from(this).inflate(R.layout.search_book_or_lib, null);
		setContentView(contentView);
		// findViews must run before onRefresh because it creates the list and adapter that the
		// first task writes into.
		edit = getIntent().getExtras().getString("edit");
		findViews();
		onRefresh();
	}

	private void findViews() {
		result_listvisw = (CustomListView) findViewById(R.id.result_listvisw);
		search_img = (ImageView) findViewById(R.id.search_img_2);
		search_eidt = (EditText) findViewById(R.id.search_eidt_2);
		cancel_search_btn = (TextView) findViewById(R.id.cancel_search_btn);
		search_rl_3 = (RelativeLayout) findViewById(R.id.search_rl_3);
		search_back_btn = (Button) findViewById(R.id.search_back_btn);
		if(SearchActivity.keyword == 0){
			search_eidt.setHint("搜索图书或作者");
		}else{
			search_eidt.setHint("搜In Library图书馆节点");
		}
		search_eidt.setText(edit);
		
		result_listvisw.setPullLoadEnable(true);
		
		result_listvisw.setCustomListViewListener(this,4);
		
		// Only the list and adapter for the current mode are created; the other stays null, so
		// code for the other mode would find no list.
		if(SearchActivity.keyword == 0){
			bookInfo = new ArrayList<BookInfo>();
			adapter = new SearchResAdapter(this, bookInfo);
			result_listvisw.setAdapter(adapter);
		}else{
			libInfo = new ArrayList<InLibInfo>();
			libAdapter = new SearchLibResAdapter(this, libInfo);
			result_listvisw.setAdapter(libAdapter);
		}
		
		result_listvisw.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Common.closeKeyboard(SearchBookOrLibActivity.this);
				Intent intent = new Intent();
				if(SearchActivity.keyword == 0){
					intent.setClass(SearchBookOrLibActivity.this,BookDetail.class);
					// The clicked position is lowered by one before indexing the list, so position
					// 1 opens element 0.
					intent.putExtra("bookId", bookInfo.get(position-1).getBookId());
				}else{
					intent.setClass(SearchBookOrLibActivity.this,InLibDetail.class);
					intent.putExtra("libId", libInfo.get(position-1).getLibraryId());
				}
				startActivity(intent);
			}
			
		});
		
		cancel_search_btn.setOnClickListener(this);
		search_img.setOnClickListener(this);
		search_back_btn.setOnClickListener(this);
		search_eidt.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus with text shows the back button in place of cancel; losing it with
				// empty text only restores the hint; gaining focus shows cancel again.
				if(!hasFocus){
					String eidt = search_eidt.getText().toString().trim();
					if(TextUtils.isEmpty(eidt)){
						if(SearchActivity.keyword == 0){
							search_eidt.setHint("搜索图书或作者");
						}else{
							search_eidt.setHint("搜In Library图书馆节点");
						}
					}else{
						search_back_btn.setVisibility(View.VISIBLE);
						cancel_search_btn.setVisibility(View.INVISIBLE);
					}
				}else{
					search_back_btn.setVisibility(View.GONE);
					cancel_search_btn.setVisibility(View.VISIBLE);
				}
			}
		});
		search_eidt.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, whatever its actionId, starts a new search and is reported as
				// handled.
				getNewDatas();
				return true;
			}
			
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity hide the keyboard and move focus to search_rl_3, which
		// fires the edit field's focus listener.
		InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		imm.hideSoftInputFromWindow(search_eidt.getWindowToken(), 0); // for close键盘
		lostFocusable();
		return super.onTouchEvent(event);
	}

	private void lostFocusable() {
		search_rl_3.setFocusable(true);
		search_rl_3.setFocusableInTouchMode(true);
		search_rl_3.requestFocusFromTouch();
		search_eidt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	}

	@Override
	public void onRefresh() {
		// Refresh goes back to page 1 and turns load-more on again, but keeps the shown rows until
		// a non-empty reply replaces them.
		mPageIndex = 1;
		mRefreshFlag = true;
		result_listvisw.setPullLoadEnable(true);
		if(SearchActivity.keyword == 0){
			new GetBookDataTask().execute(mPageIndex);
		}else{
			new GetLibDataTask().execute(mPageIndex);
		}
	}

	@Override
	public void onLoadMore() {
		Log.e(TAG, "---in loadMore");
		mRefreshFlag = false;
		if(SearchActivity.keyword == 0){
			// The page index stays advanced unless the response is empty. Only onRefresh or a new
			// search sets it back to 1.
			new GetBookDataTask().execute(++mPageIndex);
		}else{
			new GetLibDataTask().execute(++mPageIndex);
		}
	}
	
	private void getNewDatas(){
		Common.closeKeyboard(SearchBookOrLibActivity.this);
		// The trimmed text becomes the shared query that later background requests read.
		edit = search_eidt.getText().toString().trim();
		if(TextUtils.isEmpty(edit)){
			Toast toast = Toast.makeText(this, "搜索的内容不能为空", 1000);
			toast.show();
		}else{
			mRefreshFlag = true;
			mPageIndex = 1;
			result_listvisw.setPullLoadEnable(true);
			if(SearchActivity.keyword == 0){
				// Unlike onRefresh, a new search empties the list at once, so it stays empty while
				// page 1 loads.
				bookInfo.clear();
				adapter.notifyDataSetChanged();
				new GetBookDataTask().execute(mPageIndex);
			}else{
				libInfo.clear();
				libAdapter.notifyDataSetChanged();
				new GetLibDataTask().execute(mPageIndex);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_search_btn:
			search_eidt.clearFocus();
			Common.closeKeyboard(SearchBookOrLibActivity.this);
			break;
		case R.id.search_back_btn:
			finish();
			break;
		case R.id.search_img_2:
			getNewDatas();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取图书数据
	 * 
	 */
	class GetBookDataTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			String result = null;
			if (BaseApp.isLocation) {
				// Path segments are the URL-encoded query, area id, page, page size, then the user
				// position when location is on or 0 otherwise; page 2 of a book search ends in
				// "/2/10/" plus the position.
				result = HttpConnect.doGet("https://api.booksearch.example/"
						+ "Search/BooksSearchList/" + Uri.encode(edit) + "/"
						+ Common.areaId + "/" + params[0] + "/" + PAGE_SIZE
						+ "/" + Common.userPosition);
			} else {
				result = HttpConnect.doGet("https://api.booksearch.example/"
						+ "Search/BooksSearchList/" + Uri.encode(edit) + "/"
						+ Common.areaId + "/" + params[0] + "/" + PAGE_SIZE
						+ "/" + 0);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mRefreshFlag)
				result_listvisw.stopRefresh();
			result_listvisw.stopRefresh();
			result_listvisw.stopLoadMore();
			Log.e(TAG, "---search book result" + result);
			// An empty or null reply counts as a failed fetch.
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = JSON.parseObject(result);
				// A reply without iResultCode reads as 0 and falls through to the failure toast.
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					List<BookInfo> data = JSON.parseArray(
							json.getString("oResultContent"), BookInfo.class);
					// The list is cleared only when the new first page has items, so an empty
					// refresh keeps the old rows.
					if (mRefreshFlag && data.size() > 0) {
						bookInfo.clear();
					}
					// E.g. 7 items against a page size of 10 mean no more pages, so load-more is
					// turned off.
					if (data.size() < PAGE_SIZE)
						result_listvisw.setPullLoadEnable(false);
					bookInfo.addAll(data);
					adapter.notifyDataSetChanged();
				} else if (iResultCode == 404) {
					// Code 404 means no results; paging stops and a toast says so.
					result_listvisw.setPullLoadEnable(false);
					ToastUtils.show(SearchBookOrLibActivity.this, "搜索结果为空");
				} else {
					result_listvisw.setPullLoadEnable(false);
					ToastUtils.show(SearchBookOrLibActivity.this, "搜索失败");
				}
			} else {
				ToastUtils.show(SearchBookOrLibActivity.this, "获取数据失败");
				// A failed load-more steps the index back, e.g. a failed page 3 sets it to 2, so
				// the next load asks for page 3 again.
				if (!mRefreshFlag)
					mPageIndex--;
			}
		}
	}
	
	/**
	 * 获取图书馆数据
	 * 
	 */
	class GetLibDataTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			String result = null;
			if (BaseApp.isLocation) {
				result = HttpConnect.doGet("https://api.booksearch.example/"
						+ "Search/LibrarySearchList/" + Uri.encode(edit) + "/"
						+ Common.areaId + "/" + params[0] + "/" + PAGE_SIZE
						+ "/" + Common.userPosition);
			} else {
				result = HttpConnect.doGet("https://api.booksearch.example/"
						+ "Search/LibrarySearchList/" + Uri.encode(edit) + "/"
						+ Common.areaId + "/" + params[0] + "/" + PAGE_SIZE
						+ "/" + 0);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e(TAG, "---search lib result" + result);
			if (mRefreshFlag)
				result_listvisw.stopRefresh();
			result_listvisw.stopRefresh();
			result_listvisw.stopLoadMore();
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = JSON.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				// Code 404 is checked first here, but the handling matches the book task: paging
				// stops and a toast is shown.
				if (iResultCode == 404) {
					result_listvisw.setPullLoadEnable(false);
					ToastUtils.show(SearchBookOrLibActivity.this, "搜索结果为空");
				} else if (iResultCode == 200) {
					List<InLibInfo> data = JSON.parseArray(json.getString("oResultContent"), InLibInfo.class);
					if (mRefreshFlag && data.size() > 0) {
						libInfo.clear();
					}
					if (data.size() < PAGE_SIZE)
						result_listvisw.setPullLoadEnable(false);
					libInfo.addAll(data);
					libAdapter.notifyDataSetChanged();
				} else {
					// Other codes only show a toast here; unlike the book task, load-more stays
					// on.
					ToastUtils.show(SearchBookOrLibActivity.this, "搜索失败");
				}
			} else {
				ToastUtils.show(SearchBookOrLibActivity.this, "获取数据失败");
				// As in the book task, a failed load-more steps the page index back so the next
				// attempt asks for the same page.
				if (!mRefreshFlag)
					mPageIndex--;
			}
		}
	}
}
