/*
 * Company library picture wall: it reads libId from the launching Intent, fetches pictures 20 per
 * page and shows them in a grid. updata, called at start and on every pull, re-enables load-more
 * and restarts at page 1; onLoadMore increments the page first. GetShowWindowList's handler
 * replaces the list on page 1 and appends otherwise. When nothing exists it swaps in a one-column
 * placeholder with clicks disabled, and a short or failed page turns load-more off. A tap hands
 * the whole list and the tapped index to ImagePagerActivity with deletion switched off.
 */
package com.veltanix.company.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.http.HttpConnect;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.activity.ImagePagerActivity;
import com.veltanix.workbench.adapter.ShowWindowListAdapter;
import com.veltanix.workbench.entity.ShowWindowEntity;
import com.veltanix.workbench.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业馆橱窗
 */
public class QiyeLibraryWindow extends Activity implements View.OnClickListener,
										PullToRefreshLayout.OnRefreshListener,
										AdapterView.OnItemClickListener{

	/**
	 * Shows the company library's window pictures in a grid, loaded PAGE_SIZE items per request,
	 * with pull-to-refresh and load-more. A tap opens the pictures in ImagePagerActivity.
	 */
	private GridView mGridView;
	private ShowWindowListAdapter mAdapter;
	private PullToRefreshLayout pullToRefreshLayout;
	private List<ShowWindowEntity> mDatas;
	private DialogUtils mDialogUtils;
	private int mPageIndex = 1;
	private static final int PAGE_SIZE = 20;
	/**
	 * Becomes null if the launching Intent has no libId extra, since getStringExtra replaces the
	 * empty default.
	 */
	private String libId ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_window_list_fragment);
		libId = getIntent().getStringExtra("libId");
		init();
	}

	private void init(){
		mDialogUtils = new DialogUtils(this);

		findViewById(R.id.title_left_button).setOnClickListener(this);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		((TextView)findViewById(R.id.title_text)).setText(R.string.in_library_show_window);
		WorkbenchUtiles.changeToCompanyTitle(this, null);

		mGridView = (GridView)findViewById(R.id.gridView);
		mGridView.setNumColumns(2);
		// A transparent selector removes the default press highlight on grid cells.
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		mDatas = new ArrayList<ShowWindowEntity>();
		pullToRefreshLayout = (PullToRefreshLayout)findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		mAdapter = new ShowWindowListAdapter(this, mDatas);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		updata();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
		intent.putExtra("canDelete", false);
		// The list itself is passed, so the pager receives every loaded picture; position indexes
		// straight into it because the grid has no header row.
		intent.putExtra("image_urls", (ArrayList<ShowWindowEntity>)mDatas);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		updata();
	}

	/**
	 * Load-more is re-enabled because a short last page or an empty result switches it off.
	 */
	public void updata() {
		pullToRefreshLayout.setPullLoadMoreEnable(true);
		mPageIndex = 1;
		new GetShowWindowList().execute(mPageIndex);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Pre-increment sends the next page number and stores it; a failed response steps it back.
		new GetShowWindowList().execute(++mPageIndex);
	}

	class GetShowWindowList extends AsyncTask<Integer, Void, String>{

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Integer... arg0) {
			String sUrl = "https://api.reader-service.example/Library/LibraryWindowList/" + libId + "/" + "0/" + arg0[0] + "/" + PAGE_SIZE;
			return HttpConnect.doGet(sUrl);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// Both indicators are closed because either gesture may have started the task.
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
			if(TextUtils.isEmpty(result)){
				ToastUtils.show(QiyeLibraryWindow.this, R.string.check_intent);
				// On page 1 there is nothing to roll back, so a failed refresh keeps index 1.
				if(mPageIndex > 1) mPageIndex--;
				return;
			}
			JSONObject json = JSON.parseObject(result);
			int code = json.getIntValue("iResultCode");
			// 404 means there are no pictures, or no more of them; load-more is turned off in
			// either case.
			if(code == 404){
				pullToRefreshLayout.setPullLoadMoreEnable(false);
				// No picture at all: one placeholder item in a single column, clicks off
				if(mPageIndex == 1){
					mGridView.setOnItemClickListener(null);
					ShowWindowEntity entity = new ShowWindowEntity();
					entity.setIfNoContent(true);
					mDatas.clear();
					mDatas.add(entity);
					mGridView.setNumColumns(1);
					mAdapter.notifyDataSetChanged();
				}
			}else if(code == 200){
				// Clicks and two columns are restored here because an earlier 404 may have left
				// the one-column placeholder in place; clearing on page 1 removes that placeholder
				// too.
				mGridView.setOnItemClickListener(QiyeLibraryWindow.this);
				if(mPageIndex == 1) mDatas.clear();
				List<ShowWindowEntity> entitys = JSON.parseArray(json.getString("oResultContent"), ShowWindowEntity.class);
				mDatas.addAll(entitys);
				mGridView.setNumColumns(2);
				mAdapter.notifyDataSetChanged();
				// Fewer than PAGE_SIZE items marks the last page: 20 items keep load-more on,
				// while 13 turn it off.
				if(entitys.size() < PAGE_SIZE){
					pullToRefreshLayout.setPullLoadMoreEnable(false);
				}
			}else{
				// Any other code ends paging and shows the server's message without touching the
				// list.
				pullToRefreshLayout.setPullLoadMoreEnable(false);
				ToastUtils.show(QiyeLibraryWindow.this, json.getString("sResultMsgCN"));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause, so each visible period is bracketed by a begin and an
		// end call.
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}
