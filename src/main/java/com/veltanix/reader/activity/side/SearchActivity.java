/*
 * Searches either books or library entries, chosen by the static keyword field (0 for books, 1 for
 * libraries), and pages through results in a pull-to-refresh CustomListView. On start GetDataTask
 * loads popular keywords and shows those whose type matches keyword. Tapping one, pressing the
 * keyboard search key or tapping the search image calls getNewDatas, which swaps the keyword list
 * for the result list, rebinds adapters, clears old results and requests page 1. GetBookDataTask
 * and GetLibDataTask fetch one page of PAGE_SIZE items, append it and decide whether more pages
 * may load; edit, type, mPageIndex and mRefreshFlag are shared by the UI callbacks and these
 * tasks.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.entity.BookInfo;
import com.veltanix.entity.InLibInfo;
import com.veltanix.entity.KeyWordInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.adapter.SearchLibResAdapter;
import com.veltanix.reader.adapter.SearchPopKeyWorkAdapter;
import com.veltanix.reader.adapter.SearchResAdapter;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements View.OnClickListener, CustomListView.ICustomListViewListener
{
	public final static String TAG = "SearchActivity";

	private CustomListView result_listvisw;
	private Button search_back_btn;
	private ListView search_listvisw;
	private EditText search_eidt;
	private ImageView search_img;
	private RadioButton library_rb;
	private RadioButton book_rb;
	private TextView key_word_text;
	private SearchPopKeyWorkAdapter adapter;
	/**
	 * info holds the keyword strings shown in search_listvisw; bookInfo and libInfo hold the
	 * accumulated result pages for the book and library tabs.
	 */
	List<String> info = new ArrayList<String>();
	List<BookInfo> bookInfo = new ArrayList<BookInfo>();
	List<InLibInfo> libInfo = new ArrayList<InLibInfo>();
	private SearchResAdapter bookAdapter;
	private SearchLibResAdapter libAdapter;
	/**
	 * Static, so the book-or-library choice is shared by every SearchActivity instance; it also
	 * selects which keyword type GetDataTask keeps.
	 */
	public static int keyword = 0;
	/**
	 * 1-based number of the last page requested; onLoadMore raises it before the request, and a
	 * load-more request with an empty body lowers it back.
	 */
	private int mPageIndex = 1;
	/**
	 * Page length sent in each search URL; a page shorter than this is taken as the last one.
	 */
	private final int PAGE_SIZE = 10;

	/**
	 * True while the pending request is a first page (new search or pull refresh), false for load
	 * more; it decides whether results replace or extend the list and whether an empty body rolls
	 * back mPageIndex.
	 */
	private boolean mRefreshFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		findViews();
		setListeners();
		initData();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		lostFocusable();
		// 友盟
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng79));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// 友盟
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng79));
		WorkbenchUtiles.youMentTimeEnd(this);
	}

	private void findViews()
	{
		result_listvisw = (CustomListView) findViewById(R.id.result_listvisw);
		search_listvisw = (ListView) findViewById(R.id.search_listvisw);
		search_img = (ImageView) findViewById(R.id.search_img);
		search_eidt = (EditText) findViewById(R.id.search_eidt);
		library_rb = (RadioButton) findViewById(R.id.library_rb);
		book_rb = (RadioButton) findViewById(R.id.book_rb);
		key_word_text = (TextView) findViewById(R.id.key_word_text);
		search_back_btn = (Button) findViewById(R.id.search_back_btn);

		library_rb.setOnClickListener(this);
		book_rb.setOnClickListener(this);
		search_back_btn.setOnClickListener(this);
		this.search_img.setOnClickListener(this);

		search_listvisw.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				type = 1;
				Common.closeKeyboard(SearchActivity.this);
				// The tapped keyword goes into the edit box, because getNewDatas reads the search
				// term back from there.
				String popText = info.get(position).toString();
				search_eidt.setText(popText);
				getNewDatas();
			}

		});
		result_listvisw.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Common.closeKeyboard(SearchActivity.this);
				Intent intent = new Intent();
				// Rows come from bookInfo or libInfo at position minus one, so position 1 maps to
				// the first entry; keyword picks which list.
				if (keyword == 0)
				{
					intent.setClass(SearchActivity.this, BookDetail.class);
					intent.putExtra("bookId", bookInfo.get(position - 1).getBookId());
				}
				else
				{
					intent.setClass(SearchActivity.this, InLibDetail.class);
					intent.putExtra("libId", libInfo.get(position - 1).getLibraryId());
				}
				startActivity(intent);
			}

		});
	}

	private void setListeners()
	{
		search_eidt.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Losing focus with a blank box restores a hint that matches keyword; gaining
				// focus always clears it.
				if (!hasFocus)
				{
					// 失去焦点
					String eidt = search_eidt.getText().toString().trim();
					// 是否设置hint
					if (TextUtils.isEmpty(eidt) || eidt.equals(""))
					{
						// 未设置 进行设置
						if (keyword == 0)
						{
							search_eidt.setHint("搜索图书或作者");
						}
						else
						{
							search_eidt.setHint("搜IN LIBRARY图书馆节点");
						}
					}
				}
				else
				{
					// 获得焦点清空hint
					search_eidt.setHint("");
				}
			}
		});
		search_eidt.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				Common.closeKeyboard(SearchActivity.this);
				// The keyboard closes on every editor action, but a search starts only for the
				// search action or Enter with non-blank text, and only then is true returned to
				// consume the event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					edit = search_eidt.getText().toString().trim();
					if (TextUtils.isEmpty(edit) || edit.equals(""))
					{
						ToastUtils.show(SearchActivity.this, "搜索内容不能为空");
					}
					else
					{
						type = 1;
						// 清空list
						getNewDatas();
						return true;
					}
				}
				return false;
			}
		});
	}

	private void initData()
	{
		lostFocusable();
		new SearchActivity.GetDataTask().execute();
	}

	private void lostFocusable()
	{
		// 布局 默认获得焦点
		key_word_text.setFocusable(true);
		key_word_text.setFocusableInTouchMode(true);
		key_word_text.requestFocusFromTouch();
		// 搜索按钮设置
		search_eidt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The Activity gets touch events only when no view consumed them, so touching empty space
		// hides the keyboard and moves focus off the edit box.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search_eidt.getWindowToken(), 0);
		lostFocusable();
		return super.onTouchEvent(event);
	}

	String edit = "";
	/**
	 * Only ever set to 1 in this class, so after the first search, switching tabs reruns the
	 * search instead of reloading keywords.
	 */
	int type = 0; // 定义0，表示常规搜索。 定义1表示用户自动输入或跳转到搜索的内容

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.search_back_btn:
				Common.closeKeyboard(SearchActivity.this);
				SearchActivity.this.finish();
				break;
			case R.id.search_img:
				// The search image runs the same blank-check-then-search path as the keyboard
				// search key.
				edit = search_eidt.getText().toString().trim();
				Common.closeKeyboard(SearchActivity.this);
				if (TextUtils.isEmpty(edit))
				{
					ToastUtils.show(SearchActivity.this, "搜索不能为空");
				}
				else
				{
					type = 1;
					getNewDatas();
				}
				break;
			// Before any search, a tab switch sets the hint and reloads keywords filtered for the
			// new tab; after one, it reruns the current term for that tab.
			case R.id.book_rb:
				keyword = 0;
				if (type == 0)
				{
					search_eidt.setHint("请输入作者或书名");
					new SearchActivity.GetDataTask().execute();
				}
				else
				{
					getNewDatas();
				}
				break;
			case R.id.library_rb:
				keyword = 1;
				if (type == 0)
				{
					search_eidt.setHint("搜IN LIBRARY图书馆节点");
					new SearchActivity.GetDataTask().execute();
				}
				else
				{
					getNewDatas();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh()
	{
		// Pull refresh restarts at page 1 and re-enables loading more, which a short or 404 page
		// may have turned off, then searches the current term on the current tab.
		mPageIndex = 1;
		mRefreshFlag = true;
		result_listvisw.setPullLoadEnable(true);
		if (keyword == 0)
		{
			// 绑定馆 书
			new GetBookDataTask().execute(mPageIndex);
		}
		else
		{
			// 绑定馆 馆
			new GetLibDataTask().execute(mPageIndex);
		}
	}

	@Override
	public void onLoadMore()
	{
		Log.e(TAG, "---in loadMore");
		// Load more pre-increments the page: after page 1 it requests page 2, and if that body is
		// empty, onPostExecute lowers it back to 1 so the next pull retries page 2.
		mRefreshFlag = false;
		if (keyword == 0)
		{
			// 绑定馆 书
			new GetBookDataTask().execute(++mPageIndex);
		}
		else
		{
			// 绑定馆 馆
			new GetLibDataTask().execute(++mPageIndex);
		}
	}

	/**
	 * 切换到搜索结果界面并开始搜索
	 */
	private void getNewDatas()
	{
		// The keyword list is hidden and the result list shown before the term is checked.
		key_word_text.setVisibility(View.GONE);
		search_listvisw.setVisibility(View.GONE);
		result_listvisw.setVisibility(View.VISIBLE);
		result_listvisw.setPullLoadEnable(true);
		result_listvisw.setCustomListViewListener(this, 4);
		// 每次点击都重新初始化适配器
		bookAdapter = new SearchResAdapter(SearchActivity.this, bookInfo);
		libAdapter = new SearchLibResAdapter(SearchActivity.this, libInfo);

		// 重新绑定 确定搜索类型
		if (keyword == 0)
		{
			result_listvisw.setAdapter(bookAdapter);
		}
		else
		{
			result_listvisw.setAdapter(libAdapter);
		}
		Common.closeKeyboard(SearchActivity.this);
		edit = search_eidt.getText().toString().trim();
		if (TextUtils.isEmpty(edit))
		{
			ToastUtils.show(SearchActivity.this, "搜索的内容不能为空");
		}
		else
		{
			// Both lists are cleared and both adapters notified so neither tab keeps rows from the
			// previous term; page 1 is then requested as a refresh.
			mRefreshFlag = true;
			mPageIndex = 1;
			bookInfo.clear();
			libInfo.clear();
			// 一定要注意刷新
			bookAdapter.notifyDataSetChanged();
			libAdapter.notifyDataSetChanged();
			// 请求网络
			if (keyword == 0)
			{
				// 清空 书 去请求 书
				new GetBookDataTask().execute(mPageIndex);
			}
			else
			{
				// 清空 馆 去请求 馆
				new GetLibDataTask().execute(mPageIndex);
			}
		}
	}

	class GetBookDataTask extends AsyncTask<Integer, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params)
		{
			String result;
			String bookUrl;
			// With BaseApp.isLocation set, the URL ends with Common.userPosition, otherwise with
			// 0; the path also carries the URL-encoded term, Common.areaId, the page from
			// params[0] and PAGE_SIZE.
			if (BaseApp.isLocation)
				bookUrl = "https://api.reader-books.example/Search/BooksSearchList/" + Uri.encode(edit) + "/" + Common.areaId + "/" + params[0]
						+ "/" + PAGE_SIZE + "/" + Common.userPosition;
			else
				bookUrl = "https://api.reader-books.example/Search/BooksSearchList/" + Uri.encode(edit) + "/" + Common.areaId + "/" + params[0]
						+ "/" + PAGE_SIZE + "/0";
			result = HttpConnect.doGet(bookUrl);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (SearchActivity.this.mRefreshFlag)
				result_listvisw.stopRefresh();
			// Both indicators are stopped on every response, so neither stays spinning whatever
			// the outcome.
			result_listvisw.stopRefresh();
			result_listvisw.stopLoadMore();
			Log.e(TAG, "---search book result" + result);
			if (TextUtils.isEmpty(result))
			{
				ToastUtils.show(SearchActivity.this, R.string.check_intent);
				// An empty body on a load-more request undoes the increment from onLoadMore; a
				// refresh stays on page 1.
				if (!SearchActivity.this.mRefreshFlag)
					mPageIndex--;
				return;
			}

			JSONObject json = JSON.parseObject(result);
			int iResultCode = json.getIntValue("iResultCode");

			if (iResultCode == 200)
			{

				List<BookInfo> data = JSON.parseArray(json.getString("oResultContent"), BookInfo.class);

				// A refresh replaces the list only when the page has rows, so a code-200 refresh
				// with zero rows leaves the old rows in place.
				if (SearchActivity.this.mRefreshFlag && data.size() > 0)
				{
					bookInfo.clear();
				}

				// With PAGE_SIZE 10, a page of 7 rows turns off further loading, while exactly 10
				// keeps it on.
				if (data.size() < PAGE_SIZE)
				{
					result_listvisw.setPullLoadEnable(false);
				}

				bookInfo.addAll(data);
				bookAdapter.notifyDataSetChanged();

			}
			else if (iResultCode == 404)
			{
				// Code 404 turns off loading more, and on a first page swaps the result list for
				// the no-results text in key_word_text.
				SearchActivity.this.result_listvisw.setPullLoadEnable(false);
				if (SearchActivity.this.mRefreshFlag)
				{
					SearchActivity.this.result_listvisw.setVisibility(View.GONE);
					SearchActivity.this.key_word_text.setVisibility(View.VISIBLE);
					SearchActivity.this.key_word_text.setText("无搜索结果");
				}
			}
			else
			{
				SearchActivity.this.result_listvisw.setPullLoadEnable(false);
				ToastUtils.show(SearchActivity.this, json.getString("sResultMsgCN"));
			}

		}
	}

	class GetDataTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params)
		{
			String url = "https://api.reader-books.example/KeyWord/KeyWordByType";
			// Fetched through HttpUtils.getHttp with this activity as context, unlike the page
			// searches, which use HttpConnect.doGet.
			return HttpUtils.getHttp(SearchActivity.this, url, 10 * 60L);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (TextUtils.isEmpty(result))
			{
				ToastUtils.show(SearchActivity.this, R.string.check_intent);
				return;
			}

			JSONObject json = JSON.parseObject(result);
			int iResultCode = json.getIntValue("iResultCode");

			if (iResultCode == 200)
			{
				// The keyword list is rebuilt from scratch and keeps only entries whose
				// keywordType equals keyword, so with keyword 1 only type-1 keywords show.
				info.clear();
				List<KeyWordInfo> data = JSON.parseArray(json.getString("oResultContent"), KeyWordInfo.class);
				for (int i = 0; i < data.size(); i++)
				{
					int keywordType = data.get(i).getKeywordType();
					if (keywordType == keyword)
					{
						String popularKeyword = data.get(i).getPopularKeyword();
						info.add(popularKeyword);
					}
				}
				adapter = new SearchPopKeyWorkAdapter(SearchActivity.this, info);
				search_listvisw.setAdapter(adapter);
				// Fresh lists replace bookInfo and libInfo only while type is 0; every path into
				// getNewDatas sets type to 1 first, and type is read at completion, so lists
				// already bound to adapters by a search are not replaced.
				if (type == 0)
				{
					bookInfo = new ArrayList<BookInfo>();
					libInfo = new ArrayList<InLibInfo>();
				}
			}
			else if (iResultCode != 404)
			{
				// Codes other than 200 and 404 show the server message; 404 leaves the keyword
				// list as it was.
				ToastUtils.show(SearchActivity.this, json.getString("sResultMsgCN"));
			}
		}
	}

	class GetLibDataTask extends AsyncTask<Integer, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params)
		{
			String result;
			String libUrl;
			if (BaseApp.isLocation)
				libUrl = "https://api.reader-books.example/Search/LibrarySearchList/" + Uri.encode(edit) + "/" + Common.areaId + "/" + params[0]
						+ "/" + PAGE_SIZE + "/" + Common.userPosition;
			else
				libUrl = "https://api.reader-books.example/Search/LibrarySearchList/" + Uri.encode(edit) + "/" + Common.areaId + "/" + params[0]
						+ "/" + PAGE_SIZE + "/0";
			result = HttpConnect.doGet(libUrl);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			Log.e(TAG, "---search lib result" + result);
			if (SearchActivity.this.mRefreshFlag)
				result_listvisw.stopRefresh();
			result_listvisw.stopRefresh();
			result_listvisw.stopLoadMore();
			if (TextUtils.isEmpty(result))
			{
				ToastUtils.show(SearchActivity.this, R.string.check_intent);
				// Same rollback as the book task: only a load-more request returns mPageIndex to
				// its previous page.
				if (!SearchActivity.this.mRefreshFlag)
					mPageIndex--;
				return;
			}

			JSONObject json = JSON.parseObject(result);
			int iResultCode = json.getIntValue("iResultCode");

			// Same flow as GetBookDataTask with 404 checked first; here a code other than 200 or
			// 404 only shows the server message.
			if (iResultCode == 404)
			{
				SearchActivity.this.result_listvisw.setPullLoadEnable(false);
				if (SearchActivity.this.mRefreshFlag)
				{
					SearchActivity.this.result_listvisw.setVisibility(View.GONE);
					SearchActivity.this.key_word_text.setVisibility(View.VISIBLE);
					SearchActivity.this.key_word_text.setText("无搜索结果");
				}
			}
			else if (iResultCode == 200)
			{
				List<InLibInfo> data = JSON.parseArray(json.getString("oResultContent"), InLibInfo.class);

				// As for books, a refresh replaces the list only when the new page has rows, and a
				// short page turns off loading more.
				if (SearchActivity.this.mRefreshFlag && data.size() > 0)
				{
					libInfo.clear();
				}

				if (data.size() < PAGE_SIZE)
				{
					result_listvisw.setPullLoadEnable(false);
				}

				libInfo.addAll(data);
				libAdapter.notifyDataSetChanged();

			}
			else
			{
				ToastUtils.show(SearchActivity.this, json.getString("sResultMsgCN"));
			}
		}
	}

}
