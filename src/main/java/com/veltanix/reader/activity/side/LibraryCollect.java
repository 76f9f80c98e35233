/*
 * Shows one library's collection, named by the libId and libName extras, as a paged list filtered
 * by book class. onCreate wires the views and starts GetBookClassTask. That task puts up to four
 * class names on the radio buttons and then calls onRefresh, which loads the first page for class
 * "0", the whole collection. Each radio button sets BookClass, empties info, installs a fresh
 * adapter and refreshes, and onLoadMore fetches the next page for the same class. GetBookTask
 * builds its request from libId, BookClass and the page number, and its onPostExecute merges the
 * page into info.
 */
package com.veltanix.reader.activity.side;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.veltanix.entity.BookInfo;
import com.veltanix.entity.FavoriteBookInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.adapter.FavoriteBookAdapter;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书馆藏书页
 * 
 */
public class LibraryCollect extends Activity implements View.OnClickListener,
		CustomListView.ICustomListViewListener {
	public final String TAG = "LibraryCollect";
	private Button back_btn; // 返回按钮
	private TextView collect_title; // 标题
	private RadioButton collect_all_btn; // 全部
	private RadioButton collect_btn_1;
	private RadioButton collect_btn_2;
	private RadioButton collect_btn_3;
	private RadioButton collect_btn_4;
	private String libName;
	private String libId;
	private CustomListView mListView;
	private FavoriteBookAdapter adapter;
	// 图书分类，"0"为全部
	private String BookClass = "0";
	private List<FavoriteBookInfo> info = new ArrayList<FavoriteBookInfo>();
	/**
	 * Holds the book classes loaded by GetBookClassTask, where indexes 0 to 3 back the four class
	 * buttons; it stays null until that task succeeds.
	 */
	private List<BookInfo> data;
	// 是否为刷新
	private boolean mRefreshFlag;
	// 页数
	private int mPageIndex = 1;
	// 每页显示条数
	private final int PAGE_SIZE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_collect_layout);
		// getExtras is used without a check, so the starting Intent must carry libName and libId.
		Bundle bundle = getIntent().getExtras();
		libName = bundle.getString("libName");
		libId = bundle.getString("libId");
		// The book list is not requested here; GetBookClassTask starts it after the classes load,
		// so a failed class request leaves the list empty.
		findView();
		// 图书分类
		new GetBookClassTask().execute();

	}

	/**
	 * 控件实例化
	 */
	private void findView() {
		back_btn = (Button) findViewById(R.id.collect_back_btn);
		collect_title = (TextView) findViewById(R.id.collect_title);
		collect_all_btn = (RadioButton) findViewById(R.id.collect_all_btn);
		collect_btn_1 = (RadioButton) findViewById(R.id.collect_btn_1);
		collect_btn_2 = (RadioButton) findViewById(R.id.collect_btn_2);
		collect_btn_3 = (RadioButton) findViewById(R.id.collect_btn_3);
		collect_btn_4 = (RadioButton) findViewById(R.id.collect_btn_4);
		mListView = (CustomListView) findViewById(R.id.listView);
		mListView.setPullLoadEnable(true);
		// 监听
		mListView.setCustomListViewListener(this, 5);
		// 设置标题
		collect_title.setText(String.valueOf(libName) + "藏书");
		back_btn.setOnClickListener(this);
		collect_all_btn.setOnClickListener(this);
		collect_btn_1.setOnClickListener(this);
		collect_btn_2.setOnClickListener(this);
		collect_btn_3.setOnClickListener(this);
		collect_btn_4.setOnClickListener(this);
		adapter = new FavoriteBookAdapter(LibraryCollect.this, info);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(LibraryCollect.this,
						BookDetail.class);
				// position is one ahead of the index in info, so position 1 opens info.get(0).
				intent.putExtra("bookId", info.get(position - 1).getBookId());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect_back_btn: // 返回按钮
			finish();
			break;
		case R.id.collect_all_btn:
			// Each filter button follows the same steps: set the class, clear info, bind a new
			// adapter to the emptied list, then reload from page 1.
			BookClass = "0";
			info.clear();
			adapter = new FavoriteBookAdapter(LibraryCollect.this, info);
			mListView.setAdapter(adapter);
			onRefresh();
			break;
		case R.id.collect_btn_1:
			// Button n reads data.get(n - 1), which matches the order in which GetBookClassTask
			// gave the buttons their labels.
			BookClass = data.get(0).getBookClass();
			info.clear();
			adapter = new FavoriteBookAdapter(LibraryCollect.this, info);
			mListView.setAdapter(adapter);
			onRefresh();
			break;
		case R.id.collect_btn_2:
			BookClass = data.get(1).getBookClass();
			info.clear();
			adapter = new FavoriteBookAdapter(LibraryCollect.this, info);
			mListView.setAdapter(adapter);
			onRefresh();
			break;
		case R.id.collect_btn_3:
			BookClass = data.get(2).getBookClass();
			info.clear();
			adapter = new FavoriteBookAdapter(LibraryCollect.this, info);
			mListView.setAdapter(adapter);
			onRefresh();
			break;
		case R.id.collect_btn_4:
			BookClass = data.get(3).getBookClass();
			info.clear();
			adapter = new FavoriteBookAdapter(LibraryCollect.this, info);
			mListView.setAdapter(adapter);
			onRefresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A refresh restarts at page 1 and turns pull-up loading back on for the current
		// BookClass.
		mPageIndex = 1;
		mRefreshFlag = true;
		mListView.setPullLoadEnable(true);
		new GetBookTask().execute(mPageIndex);
	}

	@Override
	public void onLoadMore() {
		mRefreshFlag = false;
		// Pre-increment asks for the next page, for example page 2 after page 1, and a false
		// mRefreshFlag makes the result append.
		new GetBookTask().execute(++mPageIndex);
	}

	/**
	 * 图书分类获取
	 * 
	 */
	class GetBookClassTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// This request is made once from onCreate, and its result decides which class buttons
			// appear.
			String result = HttpConnect.doGet("https://api.bookshare.example/Library/"
					+ "LibraryBookClass/" + libId + "/0/0/0");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(LibraryCollect.this, R.string.check_intent);
			} else {
				JSONObject json = JSONObject.parseObject(result);
				if (json.getIntValue("iResultCode") == 200) {
					data = JSON.parseArray(json.getString("oResultContent"),
							BookInfo.class);
					// Only the first four classes get a button. With two classes, for example,
					// only buttons 1 and 2 are made visible and given text.
					for (int i = 0; i < data.size(); i++) {
						if (i == 0) {
							collect_btn_1.setVisibility(View.VISIBLE);
							collect_btn_1.setText(data.get(i).getBookClassText());
						} else if (i == 1) {
							collect_btn_2.setVisibility(View.VISIBLE);
							collect_btn_2.setText(data.get(i).getBookClassText());
						} else if (i == 2) {
							collect_btn_3.setVisibility(View.VISIBLE);
							collect_btn_3.setText(data.get(i).getBookClassText());
						} else if (i == 3) {
							collect_btn_4.setVisibility(View.VISIBLE);
							collect_btn_4.setText(data.get(i).getBookClassText());
						}
					}
					// 调用刷新函数完成最初图书列表的获取操作
					onRefresh();
				} else {
					// On failure only the message is shown, and no list request is made.
					ToastUtils.show(LibraryCollect.this,
							json.getString("sResultMsgCN"));
				}
			}
		}
	}

	/**
	 * 图书列表的获取
	 */
	class GetBookTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// The request path carries libId, the selected BookClass, the page number and
			// PAGE_SIZE; for example, class "0" and page 2 ask for the second ten books of the
			// whole collection.
			String result = HttpConnect.doGet("https://api.bookshare.example/Library/"
					+ "LibraryBookList/" + libId + "/" + BookClass + "/"
					+ params[0] + "/" + PAGE_SIZE);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a refresh stops the refresh indicator, while the load-more footer is stopped in
			// either case.
			if (mRefreshFlag) {
				mListView.stopRefresh();
			}
			mListView.stopLoadMore();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(LibraryCollect.this, R.string.check_intent);
			} else {
				JSONObject json = JSONObject.parseObject(result);
				// Any code other than 200 shows sResultMsgCN and turns off pull-up loading.
				if (json.getIntValue("iResultCode") != 200) {
					ToastUtils.show(LibraryCollect.this,
							json.getString("sResultMsgCN"));
					mListView.setPullLoadEnable(false);
				} else {
					List<FavoriteBookInfo> datas = JSON.parseArray(
							json.getString("oResultContent"),
							FavoriteBookInfo.class);
					// 当首次刷新的时候且存在数据的情况下首先清空列表
					if (mRefreshFlag && datas.size() > 0) {
						info.clear();
					}
					// A page shorter than PAGE_SIZE ends paging; for example, 4 rows out of 10
					// disables further loads until the next refresh.
					if (datas.size() < PAGE_SIZE) {
						// 没有更多的数据以后停止加载
						mListView.setPullLoadEnable(false);
					}
					info.addAll(datas);
					// The adapter holds the same info list, so notifying it is enough to show the
					// new rows.
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * 友盟时长、页面统计
	 * */
	@Override
	public void onResume() {
		super.onResume();
		// Statistics start here and end in onPause, and both sides use the same string resource.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng71));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng71));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}
