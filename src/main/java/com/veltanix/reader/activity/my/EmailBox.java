/*
 * Lists in-app letters page by page in a pull-to-refresh list and opens a detail screen when one
 * is tapped. onRefresh and onLoadMore set the shared mRefreshFlag and mPageIndex and start
 * GetMessageTask. Its onPostExecute reads that flag to decide whether to stop the refresh spinner,
 * clear the old entries or roll the page number back. Tapping an unread entry marks it read on
 * screen and tells the server through ChangeMessageTask before MessageDetail opens.
 */
package com.veltanix.reader.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.entity.MessageInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.adapter.MessageAdapter;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.List;

/**
 * 信箱
 * 
 */
public class EmailBox extends Activity implements CustomListView.ICustomListViewListener {

	public static final String TAG = "EmailBox";

	/**
	 * Same list instance the adapter shows; every change is followed by notifyDataSetChanged.
	 */
	List<MessageInfo> info = new ArrayList<MessageInfo>();

	private MessageAdapter adapter;

	private ImageView cancel;

	private CustomListView mListView;

	private TextView title;

	private RelativeLayout email_ll, layout_title_rl;

	/**
	 * Read when a task finishes, not when it starts, so it reflects the most recent refresh or
	 * load-more request.
	 */
	private boolean mRefreshFlag;

	/**
	 * 1-based page number sent in the GetAllLetter URL.
	 */
	private int mPageIndex = 1;

	private final int PAGE_SIZE = 10;

	BaseApp mApp;
	
	private int tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_layout);
		mApp = (BaseApp) getApplication();
		
		tag = getIntent().getExtras().getInt("tag");
		
		findView();
	}

	private void findView() {
		cancel = (ImageView) findViewById(R.id.title_left_button);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("信箱");

		findViewById(R.id.title_right_image).setVisibility(View.GONE);

		mListView = (CustomListView) findViewById(R.id.listView);
		layout_title_rl = (RelativeLayout)findViewById(R.id.layout_title_rl);
		email_ll = (RelativeLayout) findViewById(R.id.email_ll);
		
		if(tag == 2){
			layout_title_rl.setBackgroundResource(R.color.qiye_title_bg);
			cancel.setBackgroundResource(R.drawable.employee_left_btn);
			title.setTextColor(Color.WHITE);
		}

		mListView.setPullLoadEnable(true);
		mListView.setCustomListViewListener(this, 7);

		adapter = new MessageAdapter(EmailBox.this, info);
		mListView.setAdapter(adapter);

		// 关闭
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 点击
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is one ahead of the data index, so position 1 selects
				// info.get(0).
				MessageInfo data = info.get(position - 1);

				// "0" marks an unread letter; the local status flips first so the list redraws at
				// once, and the server update runs in the background with its reply ignored.
				if (data.getStatue().equals("0")) {
					data.setStatue("1");
					adapter.notifyDataSetChanged();
					new ChangeMessageTask(data.getID()).execute();
				}

				Intent intent = new Intent(EmailBox.this, MessageDetail.class);
				intent.putExtra("ID", data.getID());
				intent.putExtra("tag", tag);
				startActivity(intent);
			}
		});
		
		// Starts the first page load as soon as the views are wired.
		onRefresh();

	}

	/**
	 * Fire-and-forget update; no onPostExecute, so a failed request leaves the letter shown as
	 * read on screen.
	 */
	class ChangeMessageTask extends AsyncTask<Void, Void, String> {
		
		private String ID;

		public ChangeMessageTask(String ID) {
			this.ID = ID;
		}

		@Override
		protected String doInBackground(Void... params) {

			return HttpConnect.doGet("https://api.reader-service.example/StandInsideLetter/UpdateOneLetter/" + mApp.getCardId() + "/" + mApp.getUserKey() + "/"
					+ ID);
		}
	}

	class GetMessageTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {

			String url = "https://api.reader-service.example/StandInsideLetter/GetAllLetter/" + mApp.getCardId() + "/" + mApp.getUserKey() + "/" + params[0] + "/"
					+ PAGE_SIZE;
			return HttpConnect.doGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "GetAllLetter res = " + result);
			// Only a refresh started the header spinner, while the footer is stopped after every
			// fetch.
			if(mRefreshFlag){
				mListView.stopRefresh();
			}
			mListView.stopLoadMore();
			if (TextUtils.isEmpty(result)) {
				// Rolls back the increment from onLoadMore: if loading page 3 fails the index
				// returns to 2, so the next pull asks for page 3 again.
				if (!mRefreshFlag) {
					mPageIndex--;
				}
				ToastUtils.show(EmailBox.this, R.string.check_intent);
			} else {
				JSONObject json = JSONObject.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");

				// 404 shows the empty-mailbox placeholder and turns off further paging, while the
				// entries already in the list stay.
				if (iResultCode == 404) {// 获取信件失败
					email_ll.setVisibility(View.VISIBLE);
					mListView.setPullLoadEnable(false);
				} else if (iResultCode == 200) {
					
					List<MessageInfo> datas = JSON.parseArray(json.getString("oResultContent"), MessageInfo.class);
					
					// Clearing only on a non-empty refresh keeps the old entries when page 1 comes
					// back empty.
					if(mRefreshFlag && datas.size() > 0){
						info.clear();
					}
					
					// A short page ends paging: with PAGE_SIZE 10, a page of 7 letters means there
					// is no next page.
					if (datas.size() < PAGE_SIZE) {
						mListView.setPullLoadEnable(false);
					}

					email_ll.setVisibility(View.GONE);
					info.addAll(datas);
					adapter.notifyDataSetChanged();
				} else {
					ToastUtils.show(EmailBox.this, json.getString("sResultMsgCN"));
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		mPageIndex = 1;
		mRefreshFlag = true;
		// Re-enabled because an earlier short page or 404 may have turned paging off.
		mListView.setPullLoadEnable(true);
		new GetMessageTask().execute(mPageIndex);
	}

	@Override
	public void onLoadMore() {
		mRefreshFlag = false;
		mPageIndex++;
		new GetMessageTask().execute(mPageIndex);
	}
	
	/**
	 * Starts analytics page timing under the youmeng54 string id; onPause ends it with the same
	 * id, so the two calls must stay paired.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//友盟词条
		String youID = getResources().getString(R.string.youmeng54);
		WorkbenchUtiles.youMentUploadIdBegin(youID);
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//友盟词条
		String youID = getResources().getString(R.string.youmeng54);
		WorkbenchUtiles.youMentUploadIdEnd(youID);
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}
