/*
 * Shows a paged list of voice entries for the current in-library, fetched from the console API ten
 * at a time, and lets the user view, edit, delete or push one. VocalismListTask fills the shared
 * mDatas list that the adapter displays. onRefresh goes back to page 1 and replaces the data,
 * while onLoadMore requests the next page and appends it. Tapping a row opens a four-option dialog
 * that starts the detail screen, the edit screen or a DeleteVocalismByIdTask. The function button
 * sends the adapter's selected entry to SetVocalismPushTask, and each successful change resets the
 * adapter selection to -1 and greys the button.
 */
package com.veltanix.workbench.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.veltanix.TomatoApplication;
import com.veltanix.http.HttpUtils;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.adapter.VocalismAdapter;
import com.veltanix.workbench.entity.VocalismEntity;
import com.veltanix.workbench.main.EditVocalismActivity;
import com.veltanix.workbench.main.VocalismDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VocalismListFragment extends Fragment implements AdapterView.OnItemClickListener,
		CustomListView.ICustomListViewListener {

	private Activity mContext;
	private CustomListView mListView;
	private VocalismAdapter mAdapter;
	private DialogUtils mDialogUtils;
	/**
	 * Page number sent in the list request, starting at 1. onLoadMore pre-increments it, and a
	 * failed load-more steps it back.
	 */
	private int mPageIndex = 1;
	private List<VocalismEntity> mDatas;
	// 是否是刷新状态
	private boolean mRefreshFlag;
	// 标志是否需要去刷新数据
	public static boolean ifNeedToFresh = false;
	private TomatoApplication mApp;
	/**
	 * Page size sent with every list request. A returned page shorter than this turns pull-to-load
	 * off.
	 */
	private final int PAGE_SIZE = 10;
	/**
	 * Kept as a field so the tasks can grey the button each time they reset the selection. The
	 * adapter receives the same button.
	 */
	private Button button;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vocalism_list_fragment, container, false);
		mListView = (CustomListView) view.findViewById(R.id.listView);
		button = (Button) view.findViewById(R.id.function_button);
		Button button = (Button) view.findViewById(R.id.function_button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A negative adapter index means no row is selected, so only a tip is shown.
				// Otherwise the selected entry's voice id is sent to be pushed.
				if (mAdapter.getIndex() < 0) {
					ToastUtils.show(mContext, R.string.choose_vocalism_tips);
				} else {
					new SetVocalismPushTask().execute(mAdapter.getItem(mAdapter.getIndex()).getVoiceId());
				}

			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		mDialogUtils = new DialogUtils(mContext);
		mApp = (TomatoApplication) mContext.getApplication();
		mListView.setPullLoadEnable(true);
		mListView.setCustomListViewListener(this, 0);
		mListView.setOnItemClickListener(this);
		mListView.setSelector(R.drawable.bg_white_select);
		mDatas = new ArrayList<VocalismEntity>();
		mAdapter = new VocalismAdapter(mContext, mDatas,button);
		mListView.setAdapter(mAdapter);
		// Loads page 1 as soon as the adapter is attached, so the list fills when the fragment
		// first appears.
		onRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The static flag is cleared before reloading, so one request to refresh causes exactly
		// one reload. Being static, it is shared by every instance of this fragment.
		if (ifNeedToFresh) {
			ifNeedToFresh = false;
			refreshData();
		}
		// Paired with the end call in onPause, which uses the same string resource.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng32));
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng32));
	}

	public void refreshData() {
		mPageIndex = 1;
		mRefreshFlag = true;
		new VocalismListTask().execute(mPageIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// 提示菜单
		String[] items = { "查看", "编辑", "删除", "取消" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: {
					Intent intent = new Intent(mContext, VocalismDetailActivity.class);
					// The data index is position - 1. For example, tapping the row at position 1
					// reads mDatas.get(0).
					intent.putExtra("vocalism_time", mDatas.get(position - 1).getCreatedTime());
					intent.putExtra("vocalism_title", mDatas.get(position - 1).getVoiceTitle());
					intent.putExtra("vocalism_id", mDatas.get(position - 1).getVoiceId());
					startActivity(intent);
				}
					break;

				case 1: {
					Intent intent = new Intent(getActivity(), EditVocalismActivity.class);
					intent.putExtra("vocalism_id", mDatas.get(position - 1).getVoiceId());
					startActivity(intent);
				}
					break;
				case 2: {
					// The list position, not the data index, is passed to the task, which
					// subtracts one again when it removes the row.
					new DeleteVocalismByIdTask(position).execute(mDatas.get(position - 1).getVoiceId());
				}
					break;
				case 3:
					break;
				}
			}
		});
		builder.show();
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		mPageIndex = 1;
		mRefreshFlag = true;
		mListView.setPullLoadEnable(true);
		new VocalismListTask().execute(mPageIndex);
	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {
		mRefreshFlag = false;
		// Pre-increments so the request and the field agree on the new page. For example, from 1
		// the task fetches page 2 and mPageIndex becomes 2.
		new VocalismListTask().execute(++mPageIndex);
	}

	class VocalismListTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Integer... params) {
			return HttpUtils.request("https://api.booklib.example/InLibraryConsole/Voice/GetVoiceList/" + mApp.getManagerId() + "/" + mApp.getManagerKey() + "/"
					+ mApp.getInLibraryId() + "/" + params[0] + "/" + PAGE_SIZE, new HashMap<String, String>());
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// mRefreshFlag is read when the response arrives, so it reflects whichever of
			// onRefresh or onLoadMore ran last.
			if (mRefreshFlag) {
				mListView.stopRefresh();
			}
			mListView.stopLoadMore();
			// An empty result counts as a failed request. A failed load-more steps mPageIndex back
			// so the same page is asked for next time: a failed page 3 leaves it at 2, and the
			// next pull requests 3 again.
			if (TextUtils.isEmpty(result)) {
				if (!mRefreshFlag) {
					mPageIndex--;
				}
				ToastUtils.show(getActivity(), R.string.request_failed);
			} else {
				JSONObject json = JSON.parseObject(result);

				// 没有数据时显示空项
				if (json.getIntValue("iResultCode") == 404) {
					// Code 404 means there are no entries, so paging stops. On a refresh the list
					// is replaced by one flagged entity, and item taps are disabled so that entity
					// cannot open the menu.
					mListView.setPullLoadEnable(false);
					if (mRefreshFlag) {
						VocalismEntity entity = new VocalismEntity();
						entity.setFlag(true);
						mDatas.clear();
						mDatas.add(entity);
						mAdapter.setIndex(-1);
						button.setBackgroundColor(0xffc2c1c1);
						mListView.setOnItemClickListener(null);
						mAdapter.notifyDataSetChanged();
					}
				}

				// The 404 case does not return early: the result still goes through
				// checkReturnCode and the code checks below. When checkReturnCode reports true,
				// paging is turned off.
				if (WorkbenchUtiles.checkReturnCode(mContext, result)) {
					mListView.setPullLoadEnable(false);
				}
				// 未知错误
				else if (json.getIntValue("iResultCode") != 200) {
					if (!mRefreshFlag) {
						mPageIndex--;
					}
					ToastUtils.show(getActivity(), R.string.request_failed);
				}
				// 正常
				else {
					// oResultContent is parsed as an array of VocalismEntity objects.
					List<VocalismEntity> datas = JSON.parseArray(json.getString("oResultContent"), VocalismEntity.class);
					// 刷新时清空原数据
					if (mRefreshFlag) {
						mDatas.clear();
					}
					// 返回数据不满一页，禁止上拉加载
					if (datas.size() < PAGE_SIZE) {
						// For example, 7 entries against a page size of 10 mean the server has no
						// further page.
						mListView.setPullLoadEnable(false);
					}

					mDatas.addAll(datas);
					mAdapter.setIndex(-1);
					button.setBackgroundColor(0xffc2c1c1);
					// The listener is attached again here because the 404 branch may have removed
					// it.
					mListView.setOnItemClickListener(VocalismListFragment.this);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	class DeleteVocalismByIdTask extends AsyncTask<Integer, Void, String> {
		/**
		 * List position of the tapped row, one more than its index in mDatas.
		 */
		int position;
		public DeleteVocalismByIdTask(int position) {
			this.position = position;
        }
		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Integer... params) {
			return HttpUtils.request("https://api.booklib.example/InLibraryConsole/Voice/DeleteVoice/" + mApp.getManagerId() + "/" + mApp.getManagerKey()
					+ "/" + mApp.getInLibraryId() + "/" + params[0], new HashMap<String, String>());
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// Only iResultCode 202 is handled as a successful delete.
			if (!WorkbenchUtiles.checkReturnCode(getActivity(), result)) {
				if (JSON.parseObject(result).getIntValue("iResultCode") == 202) {
					// When the removed entry is the pushed one, the adapter's update position is
					// set to -2. Because it is negative, SetVocalismPushTask will not use it as a
					// row index afterwards.
					if (mDatas.get(position - 1).getIsInLibraryPushedVoice().equalsIgnoreCase("true"))
					{
						//如果删除的语录为当前推送的语录
						mAdapter.setUpdatePosition(-2);
					}
					// Removes by data index position - 1, the same index used to build the
					// request.
					mDatas.remove(position - 1);	
					mAdapter.setIndex(-1);
					button.setBackgroundColor(0xffc2c1c1);
					mAdapter.notifyDataSetChanged();
					ToastUtils.show(getActivity(), R.string.workbench_string86);
				}
			}
		}
	}

	class SetVocalismPushTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Integer... params) {
			return HttpUtils.request("https://api.booklib.example/InLibraryConsole/Voice/SetInLibraryPushedVoice/" + mApp.getManagerId() + "/" + mApp.getManagerKey() + "/"
					+ mApp.getInLibraryId() + "/" + params[0], new HashMap<String, String>());
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			if (!WorkbenchUtiles.checkReturnCode(getActivity(), result)) {
				// 202 is the success code for the push request. Any other code that
				// checkReturnCode does not handle shows a failure toast.
				if (JSON.parseObject(result).getIntValue("iResultCode") != 202) {
					ToastUtils.show(getActivity(), R.string.request_failed);
				}

				else {
					// On success the selected row is marked as pushed. The row at the adapter's
					// update position, when non-negative, is marked as not pushed, so the local
					// flags follow the server without a reload.
					if (mAdapter.getIndex() >= 0)
						mDatas.get(mAdapter.getIndex()).setIsInLibraryPushedVoice("true");
					if (mAdapter.getUpdatePosition() >= 0)
						mDatas.get(mAdapter.getUpdatePosition()).setIsInLibraryPushedVoice("false");
					mAdapter.setIndex(-1);
					button.setBackgroundColor(0xffc2c1c1);
					mAdapter.notifyDataSetChanged();
				}
			}
		}

	}

}
