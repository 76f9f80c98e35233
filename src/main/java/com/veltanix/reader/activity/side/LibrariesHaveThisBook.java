/*
 * Shows a paged list of the libraries that hold one book, named by the bookId and bookName extras
 * read in onCreate. onCreate registers a receiver for the "HaveBookActvity" broadcast. findView
 * then wires the views and calls onRefresh, which resets to page 1 and starts a GetLibTask;
 * onLoadMore starts the next page. GetLibTask fetches a page over HTTP, sending the user position
 * only when BaseApp.isLocation is set, and its onPostExecute merges the parsed rows into info and
 * the adapter. Tapping the position row starts location, and the receiver then shows the new
 * address and reloads the list.
 */
package com.veltanix.reader.activity.side;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.entity.RecInLibInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.adapter.RecInLibAdapter;
import com.veltanix.utils.BaiDuLocationUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.List;

/**
 * 哪些图书馆有此书
 * 
 */
public class LibrariesHaveThisBook extends Activity implements
		View.OnClickListener, CustomListView.ICustomListViewListener {
	public final String TAG = "LibrariesHaveThisBook";
	private String bookId;
	private String bookName;
	private Button have_book_back_btn; // 返回按钮
	private Button have_book_map_button; // 地图按钮
	private TextView have_book_name; // 书名
	private RelativeLayout have_book_positon; // 定位
	private TextView have_book_position_text; // 定位显示
	private CustomListView mListView; // 自定义listView
	private RecInLibAdapter adapter; // 自定义适配器
	private BaiDuLocationUtils location;
	private BaseApp mApp;
	/**
	 * 广播接受者
	 */
	private HaveBookBroadcastReceiver broadcase;
	// 是否为刷新
	private boolean mRefreshFlag;
	// 页数
	private int mPageIndex = 1;
	// 每页显示条数
	private final int PAGE_SIZE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.libraries_have_this_book);
		mApp = (BaseApp) getApplication();
		// 注册广播
		broadcase = new HaveBookBroadcastReceiver();
		// The same action string is passed to location.startLocation in onClick and checked again
		// in the receiver, so location results reach HaveBookBroadcastReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("HaveBookActvity");
		registerReceiver(broadcase, filter);
		location = new BaiDuLocationUtils(this);
		location.setmCoorType("bd09ll");
		// getExtras is used without a check, so the starting Intent must carry a bundle with
		// bookId and bookName.
		Bundle bundle = getIntent().getExtras();
		bookId = bundle.getString("bookId");
		bookName = bundle.getString("bookName");
		// findView ends by calling onRefresh, so the first page request starts from here.
		findView();
	}

	/**
	 * 控件的实例化
	 */
	private void findView() {
		have_book_back_btn = (Button) findViewById(R.id.have_book_back_btn);
		have_book_map_button = (Button) findViewById(R.id.have_book_map_button);
		have_book_name = (TextView) findViewById(R.id.have_book_name);
		mListView = (CustomListView) findViewById(R.id.have_book_listvisw);
		have_book_positon = (RelativeLayout) findViewById(R.id.have_book_positon);
		have_book_position_text = (TextView) findViewById(R.id.have_book_position_text);
		// 上拉加载
		mListView.setPullLoadEnable(true);
		// 监听
		mListView.setCustomListViewListener(this,6);

		// 填充数据
		have_book_name.setText(bookName);
		// The position row is shown only when a location is already known, and it then displays
		// the address held in Common.adressName.
		if (BaseApp.isLocation) {
			have_book_positon.setVisibility(View.VISIBLE);
			have_book_position_text.setText(Common.adressName);
		} else {
			have_book_positon.setVisibility(View.GONE);
		}
		//绑定监听器
		have_book_back_btn.setOnClickListener(this);
		have_book_map_button.setOnClickListener(this);
		have_book_positon.setOnClickListener(this);
		// 填充数据
		adapter = new RecInLibAdapter(LibrariesHaveThisBook.this, info, true);
		mListView.setAdapter(adapter);
		//点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(LibrariesHaveThisBook.this,
						InLibDetail.class);
				// position is one ahead of the index in info, so position 1 maps to info.get(0);
				// the library id is passed on as a string.
				intent.putExtra("libId",
						String.valueOf(info.get(position - 1).getLibraryId()));
				startActivity(intent);
			}
		});
		onRefresh();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.have_book_back_btn: // 返回按钮
			finish();
			break;
		case R.id.have_book_map_button: // 地图按钮
			Intent intent = new Intent(LibrariesHaveThisBook.this,
					ActivityMap.class);
			intent.putExtra("type", "2");
			intent.putExtra("bookId", bookId);
			intent.putExtra("bookName", bookName);
			startActivity(intent);
			break;
		case R.id.have_book_positon: //定位
			// The result arrives later as the HaveBookActvity broadcast; until then the label
			// shows a waiting text.
			location.startLocation("HaveBookActvity");
			have_book_position_text.setText("定位中...");
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		Log.e(TAG, "---in onRefresh");
		// A refresh always restarts at page 1 and turns pull-up loading back on; onPostExecute may
		// turn it off again when a short or failed page arrives.
		mPageIndex = 1;
		mRefreshFlag = true;
		// 刷新的时候上拉加载的显示
		mListView.setPullLoadEnable(true);
		new GetLibTask().execute(mPageIndex);
	}

	@Override
	public void onLoadMore() {
		mRefreshFlag = false;
		// Pre-increment asks for the next page, for example from page 1 to page 2, and a false
		// mRefreshFlag makes onPostExecute append rather than replace.
		new GetLibTask().execute(++mPageIndex);
	}

	/**
	 * 有此书的图书馆列表
	 */
	class GetLibTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {

			String result = "";
			// The last path segment is the user position when one is known and "0" otherwise;
			// params[0] is the page number and PAGE_SIZE is the page length.
			if (BaseApp.isLocation) {
				result = HttpConnect.doGet("https://api.bookshare.example/Library/"
						+ "WhatLibrariesHaveThisBook/"
						+ bookId + "/" + Common.areaId + "/" + params[0] + "/"
						+ PAGE_SIZE + "/" + Common.userPosition);
			} else {
				result = HttpConnect.doGet("https://api.bookshare.example/Library/"
						+ "WhatLibrariesHaveThisBook/"
						+ bookId + "/" + Common.areaId + "/" + params[0] + "/"
						+ PAGE_SIZE + "/" + "0");
			}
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
				ToastUtils.show(LibrariesHaveThisBook.this,
						R.string.check_intent);
			} else {
				JSONObject json = JSONObject.parseObject(result);
				// A code of 200 means success; any other code shows sResultMsgCN and turns off
				// pull-up loading.
				if (json.getIntValue("iResultCode") == 200) {
					List<RecInLibInfo> datas = JSON.parseArray(
							json.getString("oResultContent"), RecInLibInfo.class);
					// A refresh replaces the list only when the new page has rows, so an empty
					// refresh leaves the current rows in place.
					if (mRefreshFlag && datas.size() > 0) {
						info.clear();
					}
					// A page shorter than PAGE_SIZE is taken as the last one; for example, 7 rows
					// out of 10 turns off further loading.
					if (datas.size() < PAGE_SIZE) {
						//没有更多的数据以后停止加载
						mListView.setPullLoadEnable(false);
					}
					info.addAll(datas);
					adapter.notifyDataSetChanged();
				} else {
					ToastUtils.show(LibrariesHaveThisBook.this,
							json.getString("sResultMsgCN"));
					mListView.setPullLoadEnable(false);
				}
			}
		}
	}

	/**
	 * 定位返回接受广播
	 * 
	 */
	class HaveBookBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("HaveBookActvity")) {
				Log.e(TAG, "-----in HaveBookBroadcastReceiver");
				// On success the new address is shown and page 1 is reloaded with the new
				// position; on failure the message is shown only if no city name is known yet.
				if (intent.getStringExtra("result").equals("succeed")) {
					Log.e(TAG, "-----------------定位返回成功");
					have_book_position_text.setText(Common.adressName);
					onRefresh();
				} else {
					if (TextUtils.isEmpty(Common.cityName)) {
						ToastUtils.show(LibrariesHaveThisBook.this, "定位失败");
						have_book_position_text.setText("定位失败,请重试");
					}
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
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng70));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng70));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
	/**
	 * This list is shared with the adapter, and GetLibTask clears it and appends to it on the UI
	 * thread.
	 */
	List<RecInLibInfo> info = new ArrayList<RecInLibInfo>();
}
