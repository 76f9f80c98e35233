/*
 * Shows the user's liked books as a paged list, loaded ten at a time from a remote service using
 * the card id and user key held by BaseApp. The list view's refresh and load-more callbacks both
 * run FavoriteBookTask. That task shares mPageIndex and mRefreshFlag with the callbacks and reads
 * the flag again when the response arrives, to decide whether to replace or append rows in info,
 * the list the adapter displays. A tap opens the book's details. A long press asks for
 * confirmation and runs CancleCollectionTask, whose success empties the list and starts a fresh
 * refresh.
 */
package com.veltanix.reader.activity.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.company.employee.activity.QiyeFavoriteBook;
import com.veltanix.entity.FavoriteBookInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.activity.side.BookDetail;
import com.veltanix.reader.adapter.FavoriteBookAdapter;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.List;

public class FavoriteBook extends Activity implements CustomListView.ICustomListViewListener {
	public final String TAG = "FavoriteBook";
	private ImageView cancel;
	BaseApp mApp;
	private TextView title;
	private CustomListView mListView;
	private FavoriteBookAdapter adapter;
	/**
	 * Backing list shared with the adapter. It is changed only in the tasks' onPostExecute on the
	 * UI thread, each time followed by notifyDataSetChanged.
	 */
	List<FavoriteBookInfo> info = new ArrayList<FavoriteBookInfo>();
	/**
	 * One-based number of the page most recently requested. It is rolled back by one when a
	 * load-more request fails.
	 */
	private int mPageIndex = 1;
	/**
	 * True for a page-1 reload and false for load-more. It is read when the response arrives, so
	 * it reflects the latest call to onRefresh or onLoadMore.
	 */
	private boolean mRefreshFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_book);
		mApp = (BaseApp) getApplication();
		findView();
	}

	/**
	 * Sent as the page size in the request path and also compared with the returned count to
	 * detect the last page.
	 */
	private final int PAGE_SIZE = 10;
	private RelativeLayout favorite_book_ll;

	private void findView() {
		cancel = (ImageView) findViewById(R.id.title_left_button);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("喜欢的书");
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		mListView = (CustomListView) findViewById(R.id.listView);
		favorite_book_ll = (RelativeLayout) findViewById(R.id.favorite_book_ll);
		mListView.setPullLoadEnable(true);
		mListView.setCustomListViewListener(this, 8);
		// The adapter receives this same info instance, so rows added or cleared later appear
		// after notifyDataSetChanged.
		adapter = new FavoriteBookAdapter(FavoriteBook.this, info);
		mListView.setAdapter(adapter);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FavoriteBook.this, BookDetail.class);
				// The click position is shifted down by one before indexing info, so position 1
				// reads info.get(0).
				intent.putExtra("bookId", info.get(position - 1).getBookId());
				startActivity(intent);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				dialog(info.get(position - 1).getBookId());
				return true;
			}
		});
		// The first load starts only after the adapter and listeners are attached, so its result
		// has somewhere to go.
		onRefresh();
	}

	private void dialog(final String bookId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("取消该本图书收藏?");
		builder.setPositiveButton("取消收藏", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new CancleCollectionTask(bookId).execute();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onRefresh() {
		// Reset to page 1 and re-enable load-more, because an earlier short page or error response
		// may have switched it off.
		mPageIndex = 1;
		mRefreshFlag = true;
		mListView.setPullLoadEnable(true);
		new FavoriteBookTask().execute(mPageIndex);
	}

	@Override
	public void onLoadMore() {
		mRefreshFlag = false;
		// Pre-increment, so after a refresh of page 1 the first load-more requests page 2.
		new FavoriteBookTask().execute(++mPageIndex);
	}

	class FavoriteBookTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			return HttpConnect.doGet("https://api.reader-service.example/BookCollect/GetLikeBookByBookCollect/" + mApp.getCardId() + "/" + mApp.getUserKey() + "/" + params[0] + "/" + PAGE_SIZE);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only the indicator for the running operation is stopped on refresh, but load-more is
			// stopped in both modes.
			if (mRefreshFlag) {
				mListView.stopRefresh();
			}
			mListView.stopLoadMore();
			if (TextUtils.isEmpty(result)) {
				if (!mRefreshFlag) {
					// Rolling back on failure makes the next load-more retry the same page; a
					// failed page 3 returns the index to 2, and the retry asks for 3 again.
					mPageIndex--;
				}
				ToastUtils.show(FavoriteBook.this, R.string.check_intent);
			} else {
				JSONObject json;
				try {
					json = JSONObject.parseObject(result);
				} catch (JSONException e) {
					ToastUtils.show(FavoriteBook.this, R.string.check_intent);
					if (!mRefreshFlag) {
						mPageIndex--;
					}
					return;
				}
				final int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					List<FavoriteBookInfo> datas = JSON.parseArray(json.getString("oResultContent"), FavoriteBookInfo.class);
					// Old rows are replaced only on a refresh that returned something; a load-more
					// always appends.
					if (mRefreshFlag && datas.size() > 0) {
						info.clear();
					}
					// A short page means nothing follows; with PAGE_SIZE 10, a page of 7 disables
					// further loading.
					if (datas.size() < PAGE_SIZE) {
						mListView.setPullLoadEnable(false);
					}
					favorite_book_ll.setVisibility(View.GONE);
					info.addAll(datas);
					adapter.notifyDataSetChanged();
				} else if (iResultCode == 404) {
					if (mRefreshFlag) {
						info.clear();
						adapter.notifyDataSetChanged();
					}
					favorite_book_ll.setVisibility(View.VISIBLE);
					mListView.setPullLoadEnable(false);
				} else if (iResultCode == 3011) {
					ToastUtils.show(FavoriteBook.this, R.string.key_overdue);
					mListView.setPullLoadEnable(false);
				} else {
					ToastUtils.show(FavoriteBook.this, json.getString("sResultMsgCN"));
					mListView.setPullLoadEnable(false);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng55));
		WorkbenchUtiles.youMentTimeBegin(FavoriteBook.this);
		// A true static flag on QiyeFavoriteBook triggers a reload on return, and it is reset so
		// the reload happens once.
		if (QiyeFavoriteBook.flag) {
			onRefresh();
			QiyeFavoriteBook.flag = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng55));
		WorkbenchUtiles.youMentTimeEnd(FavoriteBook.this);
	}

	class CancleCollectionTask extends AsyncTask<Void, Void, String> {
		private String bookId;

		public CancleCollectionTask(String bookId) {
			this.bookId = bookId;
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpConnect.doGet("https://api.reader-service.example/BookCollect/DeleteBookByBookId/" + mApp.getCardId() + "/" + mApp.getUserKey() + "/" + bookId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(FavoriteBook.this, "取消失败，请检测网络");
			} else {
				JSONObject json = JSONObject.parseObject(result);
				final int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					String url = "https://api.reader-service.example/Member/Info/GetBriefUserInfo/" + mApp.getCardId() + "/" + mApp.getUserKey();
					// Drops the cached brief-user-info response so that screen fetches fresh data
					// after the removal.
					HttpUtils.clearCacheByKey(FavoriteBook.this, url);
					info.clear();
					adapter.notifyDataSetChanged();
					ToastUtils.show(FavoriteBook.this, "取消成功");
					// The list was emptied above, and this reload from page 1 repopulates it.
					onRefresh();
				} else {
					ToastUtils.show(FavoriteBook.this, json.getString("sResultMsgCN"));
				}
			}
		}
	}

}
