/*
 * Shows the signed-in user's favourite books as a paged list with pull-to-refresh and pull-up
 * loading, and lets a long press remove a book from favourites. Each page is fetched by
 * FavoriteBookTask using the card id and user key from BaseApp; onRefresh and onLoadMore only set
 * the page number and mode, and the task's callback merges results into info, which the adapter
 * displays. CancleCollectionTask deletes one favourite and then runs onRefresh, so after a delete
 * the list is always reloaded from page 1. Tapping a row opens QiyeBookDetail for that book.
 */
package com.veltanix.company.employee.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.veltanix.entity.FavoriteBookInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.adapter.FavoriteBookAdapter;
import com.veltanix.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 喜欢的书
 * 
 */
public class QiyeFavoriteBook extends Activity implements CustomListView.ICustomListViewListener{
	
	private ImageView cancel;
	private TextView title;
	private CustomListView mListView;
	private FavoriteBookAdapter adapter;
	public final String TAG = "QiyeFavoriteBook";
	/**
	 * Backing list handed to the adapter; it is changed in place and must be followed by
	 * notifyDataSetChanged so the list view sees the change.
	 */
	List<FavoriteBookInfo> info = new ArrayList<FavoriteBookInfo>();
	/**
	 * Only read and reset here: when it is true at onResume, the list reloads from page 1 and the
	 * flag goes back to false.
	 */
	public static boolean flag = false;
	private RelativeLayout layout_title_rl;
	private RelativeLayout favorite_book_ll;

	BaseApp mApp;
	
	/**
	 * Page numbers start at 1; after a failed load-more the value is stepped back so the same page
	 * is asked for again.
	 */
	private int mPageIndex = 1;
	/**
	 * True while the running request is a refresh, whose results replace the list; false for
	 * load-more, whose results are appended.
	 */
	private boolean mRefreshFlag;
	private final int PAGE_SIZE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_book);		
		mApp = (BaseApp)getApplication();
		findView();
	}
	
	private void findView() {
		cancel = (ImageView)findViewById(R.id.title_left_button);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("喜欢的书");
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		layout_title_rl = (RelativeLayout) findViewById(R.id.layout_title_rl);
		favorite_book_ll = (RelativeLayout) findViewById(R.id.favorite_book_ll);
		
		mListView = (CustomListView) findViewById(R.id.listView);
		mListView.setPullLoadEnable(true);
		mListView.setCustomListViewListener(this, 8);
		layout_title_rl.setBackgroundResource(R.color.qiye_title_bg);
		cancel.setBackgroundResource(R.drawable.employee_left_btn);
		title.setTextColor(Color.WHITE);

		adapter = new FavoriteBookAdapter(this, info);
		mListView.setAdapter(adapter);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(QiyeFavoriteBook.this,QiyeBookDetail.class);
				// List positions are one higher than indexes into info, so position 1 maps to
				// info.get(0).
				intent.putExtra("bookId" , info.get(position - 1).getBookId());
				startActivity(intent);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog(info.get(position - 1).getBookId());
				return true;
			}
		});

		// Loads page 1 as soon as the views are ready.
		onRefresh();
	}
	/**
	 * 长按收藏图书后提示框
	 */
	private void dialog(final String bookId) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("取消该本图书收藏?");
			
			builder.setPositiveButton("取消收藏",
					new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							new CancleCollectionTask(bookId).execute();
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							 dialog.dismiss();
						}
					});
			
			builder.create().show();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reset after the reload so a later resume does not refetch unless the flag is set again.
		if(flag){
			onRefresh();
			flag = false;
		}
	}
	

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		mPageIndex = 1;
		mRefreshFlag = true;
		// Paging is turned back on here because the previous result may have turned it off.
		mListView.setPullLoadEnable(true);
		new FavoriteBookTask().execute(mPageIndex);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		mRefreshFlag = false;
		// Increments before the request, e.g. page 2 shown, so page 3 is fetched; FavoriteBookTask
		// undoes this on failure.
		new FavoriteBookTask().execute(++mPageIndex);
	}
	/**
	 * 取消收藏
	 *
	 */
	class CancleCollectionTask extends AsyncTask<Void, Void, String>{

		private String bookId;
		public CancleCollectionTask(String bookId) {
			this.bookId = bookId;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return HttpConnect.doGet("https://api.booksvc.example/BookCollect/DeleteBookByBookId/" + mApp.getCardId()
					+ "/" + mApp.getUserKey()+"/"+bookId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(TextUtils.isEmpty(result)){
				ToastUtils.show(QiyeFavoriteBook.this, "取消失败，请检测网络");
			}else{
				JSONObject json = JSONObject.parseObject(result);
				if (json.getIntValue("iResultCode") == 200) {
					String url = "https://api.booksvc.example/Member/Info/GetBriefUserInfo/" + mApp.getCardId() + "/" + mApp.getUserKey();
					// Drops the cached brief user info response so the next read of it goes to the
					// server.
					HttpUtils.clearCacheByKey(QiyeFavoriteBook.this, url);
					// The list is emptied before the reload, so the deleted book disappears even
					// before page 1 returns.
					info.clear();
					adapter.notifyDataSetChanged();
					ToastUtils.show(QiyeFavoriteBook.this, "取消成功");
					onRefresh(); 
					
				}else{
					ToastUtils.show(QiyeFavoriteBook.this, json.getString("sResultMsgCN"));
				}
			
			}
			
		}
		
		
	}

	class FavoriteBookTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {

			return HttpConnect.doGet("https://api.booksvc.example/BookCollect/GetLikeBookByBookCollect/"
					+ mApp.getCardId() + "/" + mApp.getUserKey()+"/"+params[0]+"/"+PAGE_SIZE);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only the gesture that started the request is stopped for refresh, while stopLoadMore
			// runs in both modes.
			if (mRefreshFlag) {
				mListView.stopRefresh();
			}
			mListView.stopLoadMore();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(QiyeFavoriteBook.this,
						"获取数据失败");
				// For a load-more that moved from page 2 to 3 and failed, the index returns to 2;
				// a refresh keeps page 1.
				if (!mRefreshFlag) {
					mPageIndex--;
				}
			} else {
				JSONObject json;
				try {
					json = JSONObject.parseObject(result);
				} catch (JSONException e) {
					ToastUtils.show(QiyeFavoriteBook.this,
							"获取数据失败");
					if (!mRefreshFlag) {
						mPageIndex--;
					}
					return;
				}
				int iResultCode = json.getIntValue("iResultCode");
				switch (iResultCode) {
				case 200:
					List<FavoriteBookInfo> datas = JSON.parseArray(
							json.getString("oResultContent"),
							FavoriteBookInfo.class);
					
					// The old rows are cleared only when a refresh brings back at least one item;
					// otherwise they stay.
					if (mRefreshFlag && datas.size() > 0) {
						info.clear();
					}

					// A short page means no more data: e.g. 7 items against a page size of 10
					// turns pull-up loading off.
					if (datas.size() < PAGE_SIZE) {
						mListView.setPullLoadEnable(false);
					}

					favorite_book_ll.setVisibility(View.GONE);
					
					info.addAll(datas);
					adapter.notifyDataSetChanged();
					break;
				case 404:
					// Code 404 is treated as no favourites: the empty-state layout is shown, the
					// list is cleared and paging stops.
					favorite_book_ll.setVisibility(View.VISIBLE);
					info.clear();
					adapter.notifyDataSetChanged();
					mListView.setPullLoadEnable(false);
					break;
				// Code 3011 reports an expired key; the user is told to log in again and paging
				// stops.
				case 3011:
					ToastUtils.show(QiyeFavoriteBook.this,
							"你的密钥已过期，请重新登录");
					mListView.setPullLoadEnable(false);
					break;
				default:
					ToastUtils.show(QiyeFavoriteBook.this, json.getString("sResultMsgCN"));
					mListView.setPullLoadEnable(false);
					break;
				}

			}
		}

	}

}
