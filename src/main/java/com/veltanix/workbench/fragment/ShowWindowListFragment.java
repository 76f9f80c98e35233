/*
 * Shows the current library's showcase images in a grid that reloads from a remote API each time
 * the fragment starts and on pull-down refresh. Views are bound in onCreateView, and the data
 * list, adapter and app context are built in onActivityCreated, so clicks and requests depend on
 * that order. A background task fetches pages of PAGE_SIZE, appends them to the list the adapter
 * shares, and then requests the next page by itself. Long-pressing an item toggles a close mark on
 * every item. While the marks are on, a tap clears them instead of opening the image pager.
 */
package com.veltanix.workbench.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.http.HttpUtils;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.Utiles;
import com.veltanix.workbench.activity.ImagePagerActivity;
import com.veltanix.workbench.adapter.ShowWindowListAdapter;
import com.veltanix.workbench.entity.ShowWindowEntity;
import com.veltanix.workbench.main.HomeActivity;
import com.veltanix.workbench.main.TomatoApplication;
import com.veltanix.workbench.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 橱窗展示列表
 */
public class ShowWindowListFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,
		PullToRefreshLayout.OnRefreshListener {

	/**
	 * Both are set in onActivityCreated; the cast there requires the host activity to be a
	 * HomeActivity.
	 */
	private HomeActivity mContext;
	private TomatoApplication mApp;

	private GridView mGridView;
	/**
	 * The adapter keeps this same list instance, so every change is made in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<ShowWindowEntity> mDatas;
	private ShowWindowListAdapter mAdapter;
	private PullToRefreshLayout pullToRefreshLayout;

	/**
	 * Sent in the request path as the page size.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Pages are counted from 1. requestDatas and onRefresh reset it to 1, and each successful page
	 * increments it before the next request.
	 */
	private int mPageIndex = 1;
	/**
	 * Static, so it is shared across instances; onStart clears it after starting a reload.
	 */
	public static boolean ifNeedToFresh = false;
	private DialogUtils mDialogUtils;
	/**
	 * Mirrors the close mark of the first item. While it is true, an item tap only clears the
	 * marks.
	 */
	private boolean quickDelete = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.show_window_list_fragment,
				container, false);
		// 仿IPhone长按功能,点击关闭
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any click on the root clears every item's mark, which dismisses delete mode.
				for (int i = 0; i < mDatas.size(); i++) {
					mDatas.get(i).setCloseFlag(false);
				}
				quickDelete = false;
				mAdapter.notifyDataSetChanged();
			}
		});
		view.findViewById(R.id.title_left_button).setOnClickListener(this);
		ImageView title_right_image = (ImageView) view
				.findViewById(R.id.title_right_image);
		title_right_image.setImageResource(R.drawable.camera);
		title_right_image.setOnClickListener(this);
		TextView title_text = (TextView) view.findViewById(R.id.title_text);
		title_text.setText(R.string.in_library_show_window);

		mGridView = (GridView) view.findViewById(R.id.gridView);
		mGridView.setNumColumns(2);
		// A ColorDrawable of 0 is fully transparent, so pressed items show no selector highlight.
		mGridView.setSelector(new ColorDrawable(0));

		pullToRefreshLayout = ((PullToRefreshLayout) view
				.findViewById(R.id.refresh_view));
		// Pull-up loading is turned off because later pages are fetched automatically once each
		// page succeeds.
		pullToRefreshLayout.canPullLoadMore = false;
		pullToRefreshLayout.setOnRefreshListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = (HomeActivity) getActivity();
		mDialogUtils = new DialogUtils(mContext);
		mApp = (TomatoApplication) mContext.getApplication();

		// The list is created before the adapter so that the adapter and this fragment share one
		// instance.
		mDatas = new ArrayList<ShowWindowEntity>();
		mAdapter = new ShowWindowListAdapter(mContext, mDatas);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemLongClickListener(this);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Each item's mark is flipped rather than set, so a second long press turns delete mode
		// off again.
		for (int i = 0; i < mDatas.size(); i++) {
			mDatas.get(i).setCloseFlag(!mDatas.get(i).isCloseFlag());
		}
		// 没有数据时表明没有删除标记
		if (mDatas.get(0) != null) {
			// The first item's new state stands for all items, since the loop flipped them
			// together.
			quickDelete = mDatas.get(0).isCloseFlag();
		}
		mAdapter.notifyDataSetChanged();
		// Returning true consumes the long press so the item click does not also fire.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			mContext.onBackPressed();
			break;
		case R.id.title_right_image:
			// The camera icon opens ShowWindowFragment through the host's addFragment.
			mContext.addFragment(new ShowWindowFragment());
			break;

		default:
			break;
		}
	}

	/**
	 * 获取橱窗展示列表
	 */
	public void requestDatas() {
		// A full reload always starts again from the first page.
		mPageIndex = 1;
		new GetShowWindowList().execute(mPageIndex);
	}

	class GetShowWindowList extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Integer... params) {

			// 拼接URI
			String url = "https://api.bookshelf.example/InLibraryConsole/Showcase/GetShowcaseImageList/"
					+ mApp.getManagerId() + "/"
					+ mApp.getManagerKey() + "/"
					+ mApp.getInLibraryId() + "/" + params[0] + "/"
					+ PAGE_SIZE;
			// An empty or null result is treated as a failed request in onPostExecute.
			String result = HttpUtils.request(url, new HashMap<>());
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// Ends the pull-down animation whatever the outcome of the request.
			pullToRefreshLayout.refreshFinish(0);
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), R.string.request_failed);
			} else {
				JSONObject json = JSON.parseObject(result);
				// A 404 on the first page means there is no content. The list is replaced by one
				// placeholder entity in a single column, with item clicks removed so the
				// placeholder cannot open the pager.
				if (json.getIntValue("iResultCode") == 404 && mPageIndex == 1) {
					ShowWindowEntity entity = new ShowWindowEntity();
					entity.setIfNoContent(true);
					mDatas.clear();
					mDatas.add(entity);
					mGridView.setNumColumns(1);
					mGridView.setOnItemClickListener(null);
					mAdapter.notifyDataSetChanged();
					return;
				}
				// Entries are parsed only when checkReturnCode returns false and the code is 200.
				// The adapter is refreshed in the else branch or on the first-page 404.
				if (!Utiles.checkReturnCode(getActivity(),
						json.getIntValue("iResultCode"),
						json.getString("sResultMsgCN"))) {
					if (json.getIntValue("iResultCode") == 200) {
						// Only the first page clears the list; later pages append. For example, a
						// page 1 of 20 items followed by a page 2 of 5 gives 25 entries.
						if (mPageIndex == 1) {
							mDatas.clear();
						}
						List<ShowWindowEntity> entitys = JSON.parseArray(
								json.getString("oResultContent"),
								ShowWindowEntity.class);
						mDatas.addAll(entitys);
						// Restores the two-column grid and the click listener in case a
						// placeholder had replaced them.
						mGridView.setNumColumns(2);
						mGridView.setOnItemClickListener(ShowWindowListFragment.this);
						// Chains the next page: after page 1 succeeds it requests page 2, and so
						// on, until a response is not a 200.
						new GetShowWindowList().execute(++mPageIndex);
					}
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The list is reloaded on every start, including a return from the image pager or
		// ShowWindowFragment.
		requestDatas();
		ifNeedToFresh = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (quickDelete) {
			for (int i = 0; i < mDatas.size(); i++) {
				mDatas.get(i).setCloseFlag(false);
			}
			quickDelete = false;
			mAdapter.notifyDataSetChanged();
		} else {
			Intent intent = new Intent(mContext, ImagePagerActivity.class);
			// The cast holds because mDatas is created as an ArrayList. The whole list and the
			// tapped position let the pager open at that image.
			intent.putExtra("image_urls", (ArrayList<ShowWindowEntity>) mDatas);
			intent.putExtra("image_index", position);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pull-down refresh behaves like requestDatas and reloads everything from page 1.
		mPageIndex = 1;
		new GetShowWindowList().execute(mPageIndex);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 橱窗展示只提供下拉刷新
	}
}
