/*
 * Fills the workbench home screen with a greeting, the in-library name, book, activity and window
 * counts, the logo, a dismissible help banner and a mailbox icon that shows whether unread
 * messages exist. update() starts GetInLibraryInfoTask, and when that finishes it starts
 * GetUnReadMessageCountTask. The loading dialog opened by the first task is dismissed by the
 * second. update runs on creation, on pull-to-refresh, and on resume when
 * WorkbenchUtiles.NEEDTOREFRESH is set. The tiles, logo, cover and mailbox open other screens
 * through onClick.
 */
package com.veltanix.workbench.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.TomatoApplication;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.entity.LibraryInfoEntity;
import com.veltanix.workbench.main.HomeActivity;
import com.veltanix.workbench.more.AboutInLib;
import com.veltanix.workbench.pulltorefresh.PullToRefreshLayout;

public class WorkbenchHomeFragment extends Fragment implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener {
	private HomeActivity mContext;
	// 概要
	private TextView myWelcome, myInLibraryName;
	private TextView mCollectBookCount, myWindowCount;
	private TextView mActivityCount;

	// 信箱
	private ImageView mailBox;

	private ImageView mCover;
	private ImageView mLogo;
	private DialogUtils mDialogUtils;
	/**
	 * Starts as an empty entity so the collect-book tile can read a name before the first load
	 * succeeds. It is replaced on each successful load.
	 */
	private LibraryInfoEntity mLibraryInfoEntity = new LibraryInfoEntity();
	private TomatoApplication mApp;

	private SharedPreferences sp;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * True only while a pull-to-refresh is in progress. refreshFinish is therefore called for user
	 * pulls, not for loads started on creation or resume.
	 */
	private boolean refreshing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.workbench_home_fragment, container, false);
		// 图书馆问候
		myWelcome = (TextView) view.findViewById(R.id.greet);
		// 图书馆名称
		myInLibraryName = (TextView) view.findViewById(R.id.wb_inlibrary_name);
		// 橱窗数量
		myWindowCount = (TextView) view.findViewById(R.id.pic_count);
		// title
		view.findViewById(R.id.title_left_button).setVisibility(View.GONE);
		mailBox = (ImageView) view.findViewById(R.id.title_right_image);
		((TextView) view.findViewById(R.id.title_text)).setText(R.string.workbench_title);
		// 封面与logo
		mCover = (ImageView) view.findViewById(R.id.cover);
		mCover.setOnClickListener(this);
		mLogo = (ImageView) view.findViewById(R.id.logo);
		mLogo.setOnClickListener(this);
		// 藏书数量
		mCollectBookCount = (TextView) view.findViewById(R.id.collect_book_count);

		pullToRefreshLayout = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
		pullToRefreshLayout.setOnRefreshListener(this);
		// 活动数量
		mActivityCount = (TextView) view.findViewById(R.id.activity_count);
		view.findViewById(R.id.layout_activity).setOnClickListener(this);
		view.findViewById(R.id.layout_collect_book).setOnClickListener(this);
		view.findViewById(R.id.layout_exchange_book).setOnClickListener(this);
		mailBox.setOnClickListener(this);
		view.findViewById(R.id.layout_help).setOnClickListener(this);
		view.findViewById(R.id.close).setOnClickListener(this);
		// The host activity must be a HomeActivity or this cast throws. The activity, dialog
		// helper, application and preferences are set up here, before ifDisplayUserHelp and
		// update, which depend on them.
		mContext = (HomeActivity) getActivity();
		mDialogUtils = new DialogUtils(mContext);
		mApp = (TomatoApplication) mContext.getApplication();
		sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		myWelcome.setText("图书管理员" + mApp.getManagerName() + "，欢迎你");

		ifDisplayUserHelp(view);

		update();
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 图书馆logo
		case R.id.logo:
			startActivity(new Intent(getActivity(), LibraryInfoActivity.class));
			break;
		// 藏书
		case R.id.layout_collect_book:
			Intent intent = new Intent(getActivity(), CollectBookActivity.class);
			// 图书馆名称
			intent.putExtra("libraryName", mLibraryInfoEntity.getInLibraryName());
			startActivity(intent);
			break;
		// 活动
		case R.id.layout_activity:
			startActivity(new Intent(getActivity(), InLibraryActivitiesActivity.class));
			break;
		// 图书橱窗
		case R.id.cover:
			startActivity(new Intent(getActivity(), ShowWindowListActivity.class));
			break;
		// 留言信箱
		case R.id.title_right_image:
			startActivity(new Intent(getActivity(), MailBoxListFragment.class));
			break;
		// 帮助
		case R.id.layout_help:
			Intent intent1 = new Intent(getActivity(), AboutInLib.class);
			intent1.putExtra("flag", 2);
			startActivity(intent1);
			break;
		case R.id.layout_exchange_book:
			startActivity(new Intent(getActivity(), ExchangeBookActivity.class));
			break;
		case R.id.close:
			try {
				// The flag is keyed per manager (manager id 7 writes key 7workbenchuserhelp), so
				// closing the banner hides it only for that manager. Any exception leaves the
				// banner as it is.
				sp.edit().putInt(mApp.getManagerId() + "workbenchuserhelp", 1).commit();
				getView().findViewById(R.id.layout_help).setVisibility(View.INVISIBLE);
			} catch (Exception e) {
			}
			break;
		}
	}

	public void ifDisplayUserHelp(View view) {
		try {
			// Reads the same per-manager key that the close button writes. The default 0 keeps the
			// banner visible, and 1 hides it.
			int ifChecked = sp.getInt(mApp.getManagerId() + "workbenchuserhelp", 0);
			if (ifChecked == 1) {
				view.findViewById(R.id.layout_help).setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		refreshing = true;
		update();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	}

	public void update() {
		new GetInLibraryInfoTask().execute();
	}

	@Override
	public void onResume() {
		// The static flag is cleared before updating, so each request to refresh triggers one
		// update.
		if (WorkbenchUtiles.NEEDTOREFRESH) {
			WorkbenchUtiles.NEEDTOREFRESH = false;
			update();
		}
		super.onResume();
		// Paired with the end call in onPause, which uses the same string resource.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng33));
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng33));
	}

	class GetInLibraryInfoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			return WorkBenchLogic.updateMainPageInfo();
		}

		@Override
		protected void onPostExecute(String result) {
			// 对话框在未读消息查询结束后关闭
			new GetUnReadMessageCountTask().execute();
			// The refresh indicator is finished whatever the result.
			if (refreshing) {
				refreshing = false;
				pullToRefreshLayout.refreshFinish(0);
			}
			// When checkReturnCode returns false, iResultCode is read, and only 200 updates the
			// views.
			if (!WorkbenchUtiles.checkReturnCode(getActivity(), result)) {
				JSONObject json = JSON.parseObject(result);
				if (json.getIntValue("iResultCode") == 200) {
					mLibraryInfoEntity = JSON.parseObject(json.getString("oResultContent"), LibraryInfoEntity.class);
					mCollectBookCount.setText(mLibraryInfoEntity.getInLibraryBooksCount() + "");
					mActivityCount.setText(mLibraryInfoEntity.getActivityCount() + "");
					// The logo path from the entity is appended to the site host to form the image
					// URL.
					ImageLoader.getInstance().displayImage(
							"http://www.booklib.example" + mLibraryInfoEntity.getInLibraryLogo(), mLogo);
					myWindowCount.setText(mLibraryInfoEntity.getWindowCount() + "张");
					// The name is also stored in the application so other screens can read it.
					mApp.setInLibraryName(mLibraryInfoEntity.getInLibraryName());
					myInLibraryName.setText(mLibraryInfoEntity.getInLibraryName());
				}
			}
		}
	}

	class GetUnReadMessageCountTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return WorkBenchLogic.checkUnReadMessage();
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// The dialog is dismissed before parsing, so it closes even if parsing throws.
			// Swallowed errors leave the icons and HomeActivity.haveUnreadMail unchanged.
			try {
				if (!TextUtils.isEmpty(result)) {
					JSONObject json = JSON.parseObject(result);
					if (json.getIntValue("iResultCode") == 200) {
						// Count inside oResultContent drives the shared unread state. Any value
						// above 0 sets HomeActivity.haveUnreadMail and switches both the mailbox
						// icon and the HomeActivity.mWorkpaceHome icon to their unread images,
						// while 0 or less restores the normal ones.
						int count = json.getJSONObject("oResultContent").getIntValue("Count");
						if (count > 0) {
							HomeActivity.haveUnreadMail = true;
							mailBox.setImageResource(R.drawable.new_message_bg);
							HomeActivity.mWorkpaceHome.setCompoundDrawablesWithIntrinsicBounds(null,
									WorkbenchHomeFragment.this.getResources().getDrawable(R.drawable.workbench_home_select_unread),
									null, null);
						} else {
							HomeActivity.haveUnreadMail = false;
							mailBox.setImageResource(R.drawable.mailbox);
							HomeActivity.mWorkpaceHome.setCompoundDrawablesWithIntrinsicBounds(null,
									WorkbenchHomeFragment.this.getResources().getDrawable(R.drawable.workbench_home_select), null,
									null);
						}
					}
				}
			} catch (Exception e) {

			}
		}
	}

}
