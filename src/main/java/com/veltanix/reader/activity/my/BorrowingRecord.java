/*
 * Pages through the member's borrowed-book list from the server and shows it in a pull-to-refresh
 * list. onRefresh and onLoadMore set the page index and the refresh flag, then start
 * BorrowingRecTask. That task fetches one page on a background thread and, back on the UI thread,
 * merges it into the info list behind the adapter. The "type" extra chooses the title-bar styling
 * and whether a tapped row opens QiyeBookDetail or BookDetail. onResume and onPause pair the
 * WorkbenchUtiles begin and end calls around the time the screen is visible.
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
import com.veltanix.company.employee.activity.QiyeBookDetail;
import com.veltanix.entity.BorrowingRecordInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.activity.side.BookDetail;
import com.veltanix.reader.adapter.BorrowingRecordAdapter;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读履历当前借阅
 */
public class BorrowingRecord extends Activity implements CustomListView.ICustomListViewListener {
	public final String TAG = "BorrowingRecord";
	BaseApp mApp;
	private CustomListView mListView;
	private BorrowingRecordAdapter adapter;
	private ImageView cancel;
	private TextView title;
	private DialogUtils mDialogUtils;
	private RelativeLayout layout_title_rl,borrowing_record_ll;
	/**
	 * Read from the "type" extra; only the value 2 switches to the alternate title colours and to
	 * QiyeBookDetail, and any other value keeps the defaults and BookDetail.
	 */
	private int type;
	
	private void findView() {
		cancel = (ImageView) findViewById(R.id.title_left_button);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("阅读履历");
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		mListView = (CustomListView) findViewById(R.id.listView);
		layout_title_rl = (RelativeLayout) findViewById(R.id.layout_title_rl);
		borrowing_record_ll = (RelativeLayout) findViewById(R.id.borrowing_record_ll);
		// Paging starts enabled; onPostExecute turns it off when a page comes back short or with
		// an error code.
		mListView.setPullLoadEnable(true);
		mListView.setCustomListViewListener(this, 9);
		
		if (type == 2) {
			title.setTextColor(Color.WHITE);
			layout_title_rl.setBackgroundResource(R.color.qiye_title_bg);
			cancel.setBackgroundResource(R.drawable.employee_left_btn);
		}
		
		// The adapter is built over the same info list, so adding to info and calling
		// notifyDataSetChanged is how new rows appear.
		adapter = new BorrowingRecordAdapter(this, info);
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
				Intent intent;
				if (type == 2) {
					intent = new Intent(BorrowingRecord.this,QiyeBookDetail.class);
				} else {
					intent = new Intent(BorrowingRecord.this,BookDetail.class);
				}
				// position includes the list header
				intent.putExtra("bookId", String.valueOf(info.get(position - 1).getBookId()));
				startActivity(intent);
			}
		});
		// The first page is requested as soon as the views are wired, through the same path a
		// pull-to-refresh uses.
		onRefresh();
	}
	
	/**
	 * One-based page number sent in the request URL; each page asks for PAGE_SIZE rows.
	 */
	private int mPageIndex = 1;
	
	private final int PAGE_SIZE = 10;

	@Override
	public void onRefresh() {
		// Resets to page 1 and re-enables load-more, so a list that earlier hit its last page can
		// page again after a refresh.
		mPageIndex = 1;
		mRefreshFlag = true;
		mListView.setPullLoadEnable(true);
		new BorrowingRecTask().execute(mPageIndex);
	}

	@Override
	public void onLoadMore() {
		mRefreshFlag = false;
		// Pre-increment: after page 1 has loaded, this requests page 2. If the response is empty,
		// onPostExecute steps the index back.
		new BorrowingRecTask().execute(++mPageIndex);
	}
	
	/**
	 * Read by onPostExecute to tell a refresh response from a load-more response; it holds
	 * whatever the most recent onRefresh or onLoadMore set.
	 */
	private boolean mRefreshFlag;

	/**
	 * Takes the page number as its parameter and returns the raw response body, which may be
	 * empty.
	 */
	class BorrowingRecTask extends AsyncTask<Integer, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each task builds its own dialog into the shared field, which onPostExecute then
			// dismisses.
			mDialogUtils = new DialogUtils(BorrowingRecord.this);
			mDialogUtils.setResId(R.string.get_data);
			mDialogUtils.show();
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			StringBuffer str = new StringBuffer();
			str.append("https://api.reader-site.example/Member/List/BorrowedBooksList/");
			// The path ends in card id, user key, page and page size, e.g. page 2 gives
			// ".../2/10".
			str.append(mApp.getCardId() + "/" + mApp.getUserKey() + "/");
			str.append(params[0] + "/" + PAGE_SIZE);
			return HttpConnect.doGet(str.toString());
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogUtils.dismiss();
			// Only a refresh has a pull-down indicator to stop, while the load-more footer is
			// always stopped.
			if(mRefreshFlag){
				mListView.stopRefresh();
			}
			mListView.stopLoadMore();
			// An empty body is treated as a connection failure. On load-more the page index is
			// rolled back, e.g. it went 2→3, fails, returns to 2, and the next load-more asks for
			// 3 again.
			if (TextUtils.isEmpty(result)) {
				if (!mRefreshFlag) {
					mPageIndex--;
				}
				ToastUtils.show(BorrowingRecord.this, R.string.check_intent);
			}else {
				Log.i(TAG, "BorrowingRecTask res = " + result);
				JSONObject json = JSONObject.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					List<BorrowingRecordInfo> datas = JSON.parseArray(json.getString("oResultContent"), BorrowingRecordInfo.class);
					if(mRefreshFlag){
						// On refresh, old rows are cleared only when the new page has rows, so an
						// empty first page leaves the previous list on screen.
						if(datas.size() > 0){
							info.clear();
						}
					}
					// A page shorter than PAGE_SIZE is taken as the last one; e.g. 7 rows disables
					// further loading.
					if(datas.size() < PAGE_SIZE){
						mListView.setPullLoadEnable(false);
					}
					// Hides the empty-state view once a successful page arrives.
					borrowing_record_ll.setVisibility(View.GONE);
					info.addAll(datas);
					adapter.notifyDataSetChanged();
				} else if (iResultCode == 404) {
					borrowing_record_ll.setVisibility(View.VISIBLE);
					mListView.setPullLoadEnable(false);
				} else if (iResultCode == 3011) {
					ToastUtils.show(BorrowingRecord.this, R.string.key_overdue);
					mListView.setPullLoadEnable(false);
				} else {
					// Any other code shows the server's sResultMsgCN text and stops paging.
					ToastUtils.show(BorrowingRecord.this, json.getString("sResultMsgCN"));
					mListView.setPullLoadEnable(false);
				}
			}
		}
	}
    
	/**
	 * Shared by the adapter, the row click handler and the task, which clears it on refresh and
	 * appends each page.
	 */
	List<BorrowingRecordInfo> info = new ArrayList<BorrowingRecordInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.borrowing_record);
		mApp=(BaseApp) getApplication();
		// Requires an extras bundle on the launching intent.
		type = getIntent().getExtras().getInt("type");
		findView();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each begin call here is matched by an end call in onPause with the same string resource.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng56));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng56));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}
