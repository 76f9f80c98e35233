/*
 * Main screen after login: it either sends the user back to login or loads the saved session into
 * the application object and shows the tab bar. The borrow and return tabs and the post tab start
 * other screens, while the home and more tabs swap a fragment into the content area. switchTab
 * keeps the icons in step, including an unread-mail variant of the home icon. Back must be pressed
 * twice within about a second to leave.
 */
package com.veltanix.workbench.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.green.tomato.R;
import com.lidroid.xutils.ViewUtils;
import com.veltanix.BaseApp;
import com.veltanix.TomatoApplication;
import com.veltanix.WelcomeActivity;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.fragment.VocalismActivity;
import com.veltanix.workbench.fragment.WorkbenchHomeFragment;
import com.veltanix.workbench.fragment.WorkbenchMoreFragment;
import com.veltanix.workbench.scan.CirculateScan;

public class HomeActivity extends FragmentActivity implements View.OnClickListener {

	public static TextView mWorkpaceHome;
	private TextView mBorrowBook;
	private TextView mReturnBook;
	private TextView mVocalism;
	private TextView mMore;
	private LinearLayout layoutBottom;
	private WorkbenchHomeFragment mWorkbenchFragment;
	private WorkbenchMoreFragment mWorkbenchMoreFragment;
	private Intent intent;
	private SharedPreferences loginSp;
	private Resources mResources;
	/**
	 * Static flag read by switchTab to pick the unread variant of the home icon for both normal
	 * and selected states.
	 */
	public static boolean haveUnreadMail = false;
	private TomatoApplication mApp;
	FragmentTransaction transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One-shot flag: it is cleared first so the next launch shows the home screen, and this
		// activity finishes without building its views.
		if (WorkbenchUtiles.RELOGIN) {
			WorkbenchUtiles.RELOGIN = false;
			startActivity(new Intent(HomeActivity.this, LoginActivity.class));
			finish();
		} else {
			setContentView(R.layout.workbench_home);
			ViewUtils.inject(this);
			BaseApp.LOGINFLAG = 1;
			init();
		}
	}

	private void init() {
		mApp = (TomatoApplication) getApplication();
		loginSp = getSharedPreferences("login", 0);
		// 已登录更新manager共有信息
		mApp.setManagerName(loginSp.getString("managerName", ""));
		// Missing values fall back to 0, an empty name, or "0" for the key, so later requests are
		// built even without a saved login.
		mApp.setManagerId(loginSp.getInt("managerId", 0));
		mApp.setInLibraryId(loginSp.getInt("inLibraryId", 0));
		mApp.setManagerKey(loginSp.getString("managerKey", "0"));
		mApp.setInLibraryName(loginSp.getString("InLibraryName", ""));
		WorkBenchLogic.instance(this);
		mBorrowBook = (TextView) findViewById(R.id.borrow_book);
		mBorrowBook.setOnClickListener(this);
		mReturnBook = (TextView) findViewById(R.id.return_book);
		mReturnBook.setOnClickListener(this);
		mWorkpaceHome = (TextView) findViewById(R.id.workbench_home);
		mWorkpaceHome.setOnClickListener(this);
		mVocalism = (TextView) findViewById(R.id.vocalism);
		mVocalism.setOnClickListener(this);
		mMore = (TextView) findViewById(R.id.more);
		mMore.setOnClickListener(this);
		mResources = getResources();
		layoutBottom = (LinearLayout) findViewById(R.id.bottom);
		mWorkbenchFragment = new WorkbenchHomeFragment();
		mWorkbenchMoreFragment = new WorkbenchMoreFragment();
		selectWorkbench();
	}

	@Override
	public void onClick(View view) {
		// A transaction is begun on every click and committed at the end, even for tabs that only
		// start an activity and add no fragment change.
		transaction = getSupportFragmentManager().beginTransaction();
		switch (view.getId()) {
		case R.id.borrow_book:
			intent = new Intent(HomeActivity.this, CirculateScan.class);
			intent.putExtra("flag", 1);
			startActivity(intent);
			break;
		case R.id.return_book:
			intent = new Intent(HomeActivity.this, CirculateScan.class);
			intent.putExtra("flag", 2);
			startActivity(intent);
			break;
		case R.id.workbench_home:
			switchTab(mWorkpaceHome, R.drawable.workbench_home_select);
			transaction.replace(R.id.home_content, mWorkbenchFragment);
			break;
		case R.id.vocalism:
			startActivity(new Intent(HomeActivity.this, VocalismActivity.class));
			break;
		case R.id.more:
			switchTab(mMore, R.drawable.more_select);
			transaction.replace(R.id.home_content, mWorkbenchMoreFragment);
			break;
		}
		transaction.commit();
	}

	// 切换底部标签的选中状态
	public void switchTab(TextView tabBarSwitchButton, int SwitchimageId) {
		if(!WorkbenchUtiles.checkSDcard()){
			ToastUtils.show(HomeActivity.this,R.string.workbench_string64);
		}
		// All tabs are first reset to gray and normal icons; the home tab uses its unread icon
		// when mail is waiting.
		if (haveUnreadMail) {
			mWorkpaceHome.setCompoundDrawablesWithIntrinsicBounds(null,
					mResources.getDrawable(R.drawable.workbench_home_normal_unread),
					null, null);
		} else {
			mWorkpaceHome.setCompoundDrawablesWithIntrinsicBounds(null,
					mResources.getDrawable(R.drawable.workbench_home_normal),
					null, null);
		}
		mWorkpaceHome.setTextColor(getResources().getColor(R.color.gray_text));
		mMore.setCompoundDrawablesWithIntrinsicBounds(null,
				mResources.getDrawable(R.drawable.more_normal), null, null);
		mMore.setTextColor(getResources().getColor(R.color.gray_text));
		// The selected home tab also has an unread variant; other tabs use the drawable passed in.
		if (SwitchimageId == R.drawable.workbench_home_select && haveUnreadMail) {
			tabBarSwitchButton.setCompoundDrawablesWithIntrinsicBounds(null,
					mResources.getDrawable(R.drawable.workbench_home_select_unread),
					null, null);
		} else {
			tabBarSwitchButton.setCompoundDrawablesWithIntrinsicBounds(null,
					mResources.getDrawable(SwitchimageId), null, null);
		}
		tabBarSwitchButton
				.setTextColor(getResources().getColor(R.color.green));
		mBorrowBook.setEnabled(true);
		mReturnBook.setEnabled(true);
		mWorkpaceHome.setEnabled(true);
		mVocalism.setEnabled(true);
		mMore.setEnabled(true);
		// The current tab is disabled so tapping it again does not redo the fragment swap, and all
		// others are re-enabled.
		tabBarSwitchButton.setEnabled(false);
	}

	public void selectWorkbench() {
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.home_content, mWorkbenchFragment);
		transaction.commit();
		switchTab(mWorkpaceHome, R.drawable.workbench_home_select);
	}

	/**
	 * Time of the last back press in whole seconds, 0 before the first one.
	 */
	private long closeTime;

	@Override
	public void onBackPressed() {
		// Seconds are compared, so a press at 100 s sets closeTime; a press at 101 s gives 1, not
		// over 1, and exits, while one at 102 s only shows the toast again.
		if (System.currentTimeMillis() / 1000 - closeTime > 1) {
			closeTime = System.currentTimeMillis() / 1000;
			ToastUtils.show(getApplicationContext(),
					R.string.workbench_string87);
		} else {
			// Sets WelcomeActivity's flag, then brings it forward with CLEAR_TOP, which removes
			// the activities above it in the task.
			WelcomeActivity.clostAllActivity = true;
			startActivity(new Intent(HomeActivity.this, WelcomeActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentTimeEnd(this);
	}

}
