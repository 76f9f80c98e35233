/*
 * Shows a two-column grid of showcase images for the logged-in library or company, loaded page by
 * page from a web service. requestDatas restarts at page 1 and onLoadMore asks for the next page.
 * Both run GetShowWindowList, whose onPostExecute fills the shared mDatas list that the adapter
 * displays. A long press toggles close flags on every item, and quickDelete records that mode so
 * the next tap or background click clears it. The static WorkbenchUtiles.NEEDTOREFRESH flag is set
 * on back and checked in onResume, so a later resume reloads page 1.
 */
package com.veltanix.workbench.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.TomatoApplication;
import com.veltanix.http.HttpUtils;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.activity.ImagePagerActivity;
import com.veltanix.workbench.adapter.ShowWindowListAdapter;
import com.veltanix.workbench.entity.ShowWindowEntity;
import com.veltanix.workbench.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShowWindowListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		PullToRefreshLayout.OnRefreshListener {
	/**
	 * Number of items asked for per page; a page shorter than this is treated as the last one.
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * One-based index of the last page requested; it is moved forward before a load-more request
	 * and moved back if that request fails.
	 */
	private int mPageIndex = 1;
	private TomatoApplication mApp;
	private List<ShowWindowEntity> mDatas;
	private GridView mGridView;
	private ShowWindowListAdapter mAdapter;
	private DialogUtils mDialogUtils;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * True while the close flags are shown on the items; tapping an item in this state clears the
	 * flags instead of opening the image pager.
	 */
	private boolean quickDelete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_window_list_fragment);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		findViewById(R.id.mainscreen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the background clears the close flag of every item and leaves
				// quick-delete mode.
				for(int i=0;i<mDatas.size();i++){
					mDatas.get(i).setCloseFlag(false);
				}
				quickDelete = false;
				mAdapter.notifyDataSetChanged();
			}
		});
		//公司登录
		if(BaseApp.LOGINFLAG == 2){
			WorkbenchUtiles.changeToCompanyTitle(this, null);
			ImageView right = (ImageView) findViewById(R.id.title_right_image);
			right.setImageResource(R.drawable.workbenchcompany_camera);
			right.setOnClickListener(this);
			TextView text = (TextView) findViewById(R.id.title_text);
			text.setText(R.string.workbench_string24);
		}else if(BaseApp.LOGINFLAG == 1){
			//图书馆登录
			ImageView right = (ImageView) findViewById(R.id.title_right_image);
			right.setImageResource(R.drawable.camera);
			right.setOnClickListener(this);
			TextView text = (TextView) findViewById(R.id.title_text);
			text.setText(R.string.in_library_show_window);
		}

		mGridView = (GridView) findViewById(R.id.gridView);
		mGridView.setNumColumns(2);
		mGridView.setSelector(new ColorDrawable(0));
		
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);

		mDialogUtils = new DialogUtils(this);
		mApp = (TomatoApplication) getApplication();
		mDatas = new ArrayList<ShowWindowEntity>();
		mAdapter = new ShowWindowListAdapter(this, mDatas);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemLongClickListener(this);
		mGridView.setOnItemClickListener(this);
		requestDatas();
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Flips each item's flag on its own, so items that disagree stay out of step with each
		// other.
		for(int i=0;i<mDatas.size();i++){
			mDatas.get(i).setCloseFlag(!mDatas.get(i).isCloseFlag());
		}
		if(mDatas.get(0)!=null){
			// Quick-delete mode follows the first item's flag after the flip.
			quickDelete = mDatas.get(0).isCloseFlag();
		}
		mAdapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			onBackPressed();
			break;
		case R.id.title_right_image:
			Intent intent = new Intent(this,ShowWindowActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void requestDatas() {
		mPageIndex = 1;
		new GetShowWindowList().execute(mPageIndex);
		pullToRefreshLayout.setPullLoadMoreEnable(true);
	}

	class GetShowWindowList extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Integer... params) {
			int pageIndex = params[0];
			// The path carries the manager id, key and library id, then the one-based page and
			// PAGE_SIZE; for example, page 3 asks for items 41 to 60.
			String url = "https://api.service.example/InLibraryConsole/Showcase/GetShowcaseImageList/"
					+ mApp.getManagerId()
					+ "/"
					+ mApp.getManagerKey()
					+ "/"
					+ mApp.getInLibraryId()
					+ "/"
					+ pageIndex
					+ "/"
					+ PAGE_SIZE;
			return HttpUtils.request(url, new HashMap<String,String>());
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// Both pull states are finished on every result, so the refresh and load-more
			// indicators never stay open.
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
			if (TextUtils.isEmpty(result)) {
				// An empty result undoes the increment made in onLoadMore, so a retry asks for the
				// same page again (page 3 fails, mPageIndex returns to 2).
				if (mPageIndex > 1) {
					mPageIndex--;
				}
				ToastUtils.show(ShowWindowListActivity.this,
						R.string.request_failed);
			} else {
				JSONObject json = JSON.parseObject(result);
				// A 404 on the first page replaces the grid with a single placeholder item in one
				// column and turns off item clicks.
				if(json.getIntValue("iResultCode") == 404 && mPageIndex == 1){
					//如果满足这个条件，说明数据库里没数据
					pullToRefreshLayout.setPullLoadMoreEnable(false);
					ShowWindowEntity entity = new ShowWindowEntity();
					entity.setIfNoContent(true);
					mDatas.clear();
					mDatas.add(entity);
					mGridView.setNumColumns(1);
					mGridView.setOnItemClickListener(null);
					mAdapter.notifyDataSetChanged();
				}else if(WorkbenchUtiles.checkReturnCode(ShowWindowListActivity.this, result)){
					pullToRefreshLayout.setPullLoadMoreEnable(false);
					mAdapter.notifyDataSetChanged();
				}else if(json.getIntValue("iResultCode") == 200){
					// Page 1 replaces the list; later pages are added to the end of it.
					if (mPageIndex == 1) {
						mDatas.clear();
					}
					List<ShowWindowEntity> entitys = JSON.parseArray(
							json.getString("oResultContent"),
							ShowWindowEntity.class);
					// Fewer than 20 items, for example 13, marks the last page and stops further
					// load-more pulls.
					if (entitys.size() < PAGE_SIZE) {
						pullToRefreshLayout.setPullLoadMoreEnable(false);
					}
					mDatas.addAll(entitys);
					// Restores the two columns and the click listener that the empty-state branch
					// may have removed.
					mGridView.setNumColumns(2);
					mGridView.setOnItemClickListener(ShowWindowListActivity.this);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(quickDelete){
			for(int i=0;i<mDatas.size();i++){
				mDatas.get(i).setCloseFlag(false);
			}
			quickDelete = false;
			mAdapter.notifyDataSetChanged();
			return;
		}
		Intent intent = new Intent(this, ImagePagerActivity.class);
		// The list is passed whole with the tapped index, so the pager can start at that image;
		// mDatas is created as an ArrayList in onCreate, so the cast holds.
		intent.putExtra("image_urls", (ArrayList<ShowWindowEntity>) mDatas);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		requestDatas();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The index is increased before the task runs; onPostExecute moves it back if the result
		// is empty.
		new GetShowWindowList().execute(++mPageIndex);
	}
	@Override
	public void onBackPressed() {
		// Sets the shared refresh flag before leaving, so a screen that checks it reloads when
		// resumed.
		WorkbenchUtiles.NEEDTOREFRESH = true;
		super.onBackPressed();
	}
	@Override
	public void onResume() {
		// The flag is cleared before reloading, so only one resume acts on each setting.
		if(WorkbenchUtiles.NEEDTOREFRESH){
			WorkbenchUtiles.NEEDTOREFRESH = false;
			requestDatas();
		}
		super.onResume();
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng22));
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng22));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}
