/*
 * Loads the member's deposit records page by page from the server into a pull-to-refresh list.
 * onRefresh and onLoadMore set the page index and refresh flag and start GetMessageTask. That task
 * fetches one page in the background and merges it into the info list that the adapter displays.
 * The paging works as in the borrow list, but a 404 only shows a toast, with no empty-state view.
 * Other error codes leave load-more enabled.
 */
package com.veltanix.reader.activity.my;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.entity.CashDetailInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.adapter.CashDetailAdapter;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.List;

public class CashDetailFragmentActivity extends Activity implements CustomListView.ICustomListViewListener {
	String TAG = "CashDetailFragmentActivity";
	BaseApp mApp;
	private CustomListView cash_detai_listview;
	private CashDetailAdapter adapter;
	private RelativeLayout rl;
	/**
	 * Backing list handed to the adapter; the task clears it on a refresh that returns rows and
	 * appends every page.
	 */
	private List<CashDetailInfo> info = new ArrayList<CashDetailInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_detail_layout);
		mApp = (BaseApp) getApplication();
		findView();
	}

	private void findView() {
		cash_detai_listview = (CustomListView) findViewById(R.id.cash_detai_listview);
		((TextView) findViewById(R.id.title_text)).setText("押金明细");
		cash_detai_listview.setPullLoadEnable(true);
		cash_detai_listview.setCustomListViewListener(this, 7);
		// The adapter reads this same list, so notifyDataSetChanged after changing info refreshes
		// the rows.
		adapter = new CashDetailAdapter(this, info);
		cash_detai_listview.setAdapter(adapter);
		findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The first page is requested right after setup through the refresh path.
		onRefresh();
	}
	
	/**
	 * One-based page number placed in the request URL.
	 */
	private int mPageIndex = 1;
	
	private final int PAGE_SIZE = 10;

	@Override
	public void onRefresh() {
		// Starts over at page 1 and re-enables load-more in case an earlier short page disabled
		// it.
		mPageIndex = 1;
		mRefreshFlag = true;
		cash_detai_listview.setPullLoadEnable(true);
		new GetMessageTask().execute(mPageIndex);
	}

	@Override
	public void onLoadMore() {
		mRefreshFlag = false;
		// Pre-increment requests the next page; onPostExecute undoes it if the response is empty.
		new GetMessageTask().execute(++mPageIndex);
	}
	
	/**
	 * Tells onPostExecute whether the response answers a refresh or a load-more; it holds the
	 * value set by the latest call.
	 */
	private boolean mRefreshFlag;

	class GetMessageTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog is created for each task and stored in the shared field that
			// onPostExecute dismisses.
			mDialogUtils = new DialogUtils(CashDetailFragmentActivity.this);
			mDialogUtils.setResId(R.string.get_data);
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(final Integer... params) {
			StringBuffer str = new StringBuffer();
			// The URL ends in card id, user key, page and page size, e.g. page 3 gives ".../3/10".
			str.append("https://api.reader-site.example/UserDeposit/BindRecharge/").append(mApp.getCardId())
					.append("/").append(mApp.getUserKey()).append("/");
			str.append(params[0]).append("/").append(PAGE_SIZE);
			return HttpConnect.doGet(str.toString());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogUtils.dismiss();
			if(mRefreshFlag){
				cash_detai_listview.stopRefresh();
			}
			cash_detai_listview.stopLoadMore();
			// An empty body counts as a network failure. On load-more the index steps back so the
			// same page is asked for again next time.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(CashDetailFragmentActivity.this, R.string.check_intent);
				if (!mRefreshFlag) {
					mPageIndex--;
				}
			}else {
				Log.i(TAG, "GetAllLetter res = "+result);
				JSONObject json = JSONObject.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				// 404 shows the no-record toast and stops paging; rows already shown stay.
				if (iResultCode == 404) {
					ToastUtils.show(CashDetailFragmentActivity.this, R.string.no_pay_record);
					cash_detai_listview.setPullLoadEnable(false);
				}else if(iResultCode == 200) {
					List<CashDetailInfo> data = JSON.parseArray(json.getString("oResultContent"), CashDetailInfo.class);
					// A refresh replaces the list only when the new page has rows.
					if(mRefreshFlag){
						if(data.size() > 0){
							info.clear();
						}
					}
					// Fewer than PAGE_SIZE rows marks the last page, e.g. 4 rows disables
					// load-more.
					if(data.size() < PAGE_SIZE){
						cash_detai_listview.setPullLoadEnable(false);
					}
					info.addAll(data);
					adapter.notifyDataSetChanged();
				} else {
					// Other codes show the server's sResultMsgCN text; load-more stays as it was.
					ToastUtils.show(CashDetailFragmentActivity.this,  json.getString("sResultMsgCN"));
				}
			}
		}

	}
	
	/**
	 * Assigned in each task's onPreExecute and read in its onPostExecute.
	 */
	DialogUtils mDialogUtils;

	@Override
	public void onResume() {
		super.onResume();

		// Paired with the end calls in onPause, using the same string resource.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng60));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng60));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
	
}
