/*
 * Shows a library's window images in a two-column pull-to-refresh grid, loaded from the server 20
 * at a time. updata restarts from page 1 and onLoadMore asks for the next page. Both run
 * GetShowWindowList, whose result handler replaces or appends to the list behind the adapter, or
 * shows a single no-content cell. Tapping an image opens the image pager at that index, and the
 * camera icon leads to the upload screen after a login check.
 */
package com.veltanix.reader.activity.side;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.TomatoApplication;
import com.veltanix.constants.Common;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.activity.my.LoginActivity;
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
 * 橱窗
 */
public class LibraryWindow extends Activity implements View.OnClickListener,
										PullToRefreshLayout.OnRefreshListener,
										AdapterView.OnItemClickListener{

	private GridView mGridView;
	private ShowWindowListAdapter mAdapter;
	private PullToRefreshLayout pullToRefreshLayout;
	private TomatoApplication mApp;
	private List<ShowWindowEntity> mDatas;
	private DialogUtils mDialogUtils;
	private int mPageIndex = 1;
	private static final int PAGE_SIZE = 20;
	/**
	 * The library id comes from the launching intent's extras and is used both in the list request
	 * and for the upload screen.
	 */
	private String libId ="";
	/**
	 * When set to true, the next onResume reloads from page 1 and clears it, so each set causes
	 * one reload.
	 */
	public static boolean refresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_window_list_fragment);
		libId = getIntent().getExtras().getString("libId");
		init();
	}
	
	private void init(){
		mApp = (TomatoApplication)getApplication();
		mDialogUtils = new DialogUtils(this);
		
		findViewById(R.id.title_left_button).setOnClickListener(this);
		ImageView titleRightImg = (ImageView)findViewById(R.id.title_right_image);
		// The camera upload entry, for the reader who opens this screen.
		titleRightImg.setImageResource(R.drawable.camera);
		titleRightImg.setOnClickListener(this);
		((TextView)findViewById(R.id.title_text)).setText(R.string.in_library_show_window);
		
		mGridView = (GridView)findViewById(R.id.gridView);
		mGridView.setNumColumns(2);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		// The adapter holds this same list, so the grid changes only when mDatas is changed and
		// notifyDataSetChanged is called.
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
		// The cast holds because mDatas is the ArrayList created in init; the whole list and the
		// tapped position are passed so the pager opens at that image.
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
		case R.id.title_right_image:
			// A status of 0 opens login with request code 4, 1 shows the inactive-user tip, and
			// any other value opens the upload screen for this library.
			int isLogin = Common.isLogin(this);
			if(isLogin == 0){
				ToastUtils.show(this, "请登录");
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("type", "4");
				startActivityForResult(intent, 4);
			}else if(isLogin == 1){
				ToastUtils.show(this, R.string.inactive_user_tip);
			}else{
				Intent intent1 = new Intent();
				intent1.putExtra("libId", libId);
				intent1.setClass(LibraryWindow.this, LibUpload.class);
				startActivity(intent1);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		updata();
	}
	
	public void updata() {
		// Each full reload turns load-more back on, because a short page, a no-content reply or a
		// handled return code turns it off.
		pullToRefreshLayout.setPullLoadMoreEnable(true);
		mPageIndex = 1;
		new GetShowWindowList().execute(mPageIndex);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The page index advances before the request and is stepped back if the response is empty.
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
			// Requests page arg0[0] with PAGE_SIZE items, e.g. page 3 for library "7" gives
			// ".../LibraryWindowList/7/0/3/20".
			String sUrl = "https://api.reader-service.example/Library/LibraryWindowList/" + libId + "/" + "0/" + arg0[0] + "/" + PAGE_SIZE;
			return HttpConnect.doGet(sUrl);
		}
		
		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// Both pull indicators are closed whether the request was a refresh or a load-more.
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
			if(TextUtils.isEmpty(result)){
				ToastUtils.show(LibraryWindow.this, R.string.check_intent);
				if(mPageIndex > 1) mPageIndex--;
			}else {
				JSONObject json = JSON.parseObject(result);
				// A 404 on the first page replaces the list with one placeholder marked as
				// no-content, shown in a single column with item clicks and load-more turned off.
				if(json.getIntValue("iResultCode") == 404 && mPageIndex == 1){
					mGridView.setOnItemClickListener(null);
					pullToRefreshLayout.setPullLoadMoreEnable(false);
					ShowWindowEntity entity = new ShowWindowEntity();
					entity.setIfNoContent(true);
					mDatas.clear();
					mDatas.add(entity);
					mGridView.setNumColumns(1);
					mAdapter.notifyDataSetChanged();
				}else{
					// When the shared return-code check returns true, load-more is turned off and
					// the list stays as it was.
					if(WorkbenchUtiles.checkReturnCode(LibraryWindow.this, result)){
						pullToRefreshLayout.setPullLoadMoreEnable(false);
						return;
					}
					if(json.getIntValue("iResultCode") == 200){
						// Item clicks are attached again here because the no-content case removes
						// them.
						mGridView.setOnItemClickListener(LibraryWindow.this);
						// Page 1 replaces the list and later pages are appended. A page with fewer
						// than PAGE_SIZE items is treated as the last: 45 images arrive as 20, 20
						// and 5, and the page of 5 turns load-more off.
						if(mPageIndex == 1) mDatas.clear();
						List<ShowWindowEntity> entitys = JSON.parseArray(json.getString("oResultContent"), ShowWindowEntity.class);
						mDatas.addAll(entitys);
						mGridView.setNumColumns(2);
						mAdapter.notifyDataSetChanged();
						if(entitys.size() < PAGE_SIZE){
							pullToRefreshLayout.setPullLoadMoreEnable(false);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		if(refresh){
			refresh = false;
			updata();
		}
		super.onResume();
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng73));
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng73));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}
