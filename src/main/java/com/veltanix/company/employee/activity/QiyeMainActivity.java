/*
 * Host screen for the employee's four tabs; each tab is a fragment created once and swapped into
 * one container. select maps a tab view to its fragment, replaces the container only when the tab
 * changes, and restyles all four tabs. onResume honours static flags in Common, set by other
 * screens, to jump to the More or My tab; otherwise it only restyles, so a changed emailCount
 * shows. Results of activities started by fragments go through the support library and the rest go
 * to the visible fragment. Two back presses in quick succession leave through WelcomeActivity.
 */
package com.veltanix.company.employee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.WelcomeActivity;
import com.veltanix.company.employee.fragment.QiyeFragment;
import com.veltanix.company.employee.fragment.QiyeMoreFragment;
import com.veltanix.company.employee.fragment.QiyeMyFragment;
import com.veltanix.company.employee.fragment.QiyeSideFragment;
import com.veltanix.constants.Common;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

/**
 * 企业员工主界面：企业馆、周边、我的、更多。
 * 启动时的 UserName、Mailbox、libName 留在本界面的 Intent 里，QiyeMyFragment 从 getIntent() 读取。
 */
public class QiyeMainActivity extends FragmentActivity implements View.OnClickListener {
	/** 未读邮件数，QiyeMyFragment 据此显示未读邮件图标 */
	public static int emailCount = 0;
	private QiyeFragment qiyeFragment;// 企业馆
	private QiyeSideFragment qiyeSideFragment;// 周边
	private QiyeMyFragment qiyeMyFragment;// 我的
	private QiyeMoreFragment qiyeMoreFragment;// 更多
	private TextView mHome, mSide, mMy, mMore;
	private TextView mSelected;// 当前标签
	private FragmentTransaction transaction;
	/**
	 * Time of the last back press in whole seconds; it is 0 until the first press.
	 */
	private long closeTime;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.qiye_main_activity);
		init();
	}

	private void init() {
		mHome = (TextView) findViewById(R.id.qiye_home);
		mHome.setOnClickListener(this);
		mSide = (TextView) findViewById(R.id.qiye_side);
		mSide.setOnClickListener(this);
		mMy = (TextView) findViewById(R.id.qiye_my);
		mMy.setOnClickListener(this);
		mMore = (TextView) findViewById(R.id.qiye_more);
		mMore.setOnClickListener(this);
		qiyeFragment = new QiyeFragment();
		qiyeSideFragment = new QiyeSideFragment();
		qiyeMyFragment = new QiyeMyFragment();
		qiyeMoreFragment = new QiyeMoreFragment();
		// 从工作台返回打开“更多”，邮箱未激活打开“我的”，在 onResume 中处理
		if (!Common.backWorkBench && !Common.isEmail) {
			select(mHome);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Common.backWorkBench) {
			Common.backWorkBench = false;
			select(mMore);
		} else if (Common.isEmail) {
			Common.isEmail = false;
			select(mMy);
		} else {
			// No jump was requested, so mSelected is only restyled, for example to pick up a new
			// unread count.
			setTabs(mSelected);
		}
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentTimeEnd(this);
	}

	@Override
	public void onClick(View v) {
		select((TextView) v);
	}

	/**
	 * 显示所选标签的界面
	 */
	private void select(TextView tab) {
		Fragment fragment;
		if (tab == mSide) {
			fragment = qiyeSideFragment;
		} else if (tab == mMy) {
			fragment = qiyeMyFragment;
		} else if (tab == mMore) {
			fragment = qiyeMoreFragment;
		} else {
			fragment = qiyeFragment;
		}
		// Selecting the current tab again skips the transaction and only restyles.
		if (tab != mSelected) {
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.home_content, fragment);
			transaction.commit();
		}
		setTabs(tab);
	}

	/**
	 * Every tab is first reset to its normal icon and gray text, then the chosen one is
	 * highlighted. The My tab shows its unread variant while emailCount is not 0.
	 */
	private void setTabs(TextView selected) {
		mSelected = selected;
		setTab(mHome, selected == mHome ? R.drawable.workbenchcompany_home_select : R.drawable.workbenchcompany_home_nromal, selected == mHome);
		setTab(mSide, selected == mSide ? R.drawable.btn_side_on : R.drawable.btn_side_off, selected == mSide);
		if (selected == mMy) {
			setTab(mMy, emailCount != 0 ? R.drawable.btn_my_on_unread : R.drawable.btn_my_on, true);
		} else {
			setTab(mMy, emailCount != 0 ? R.drawable.btn_my_off_unread : R.drawable.btn_my_off, false);
		}
		setTab(mMore, selected == mMore ? R.drawable.workbenchcompany_more_select : R.drawable.workbenchcompany_more_normal, selected == mMore);
	}

	private void setTab(TextView tab, int resId, boolean on) {
		tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(resId), null, null);
		tab.setTextColor(getResources().getColor(on ? R.color.qiye_title_bg : R.color.gray_text));
	}

	/**
	 * 碎片发起的请求由父类按请求码交给该碎片，其余交给当前显示的碎片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The support FragmentActivity stores the fragment index in the upper 16 bits of requests
		// made by a fragment. For example, 0x00010005 shifts to 1 and goes to super, while a plain
		// 5 shifts to 0 and goes to the fragment on screen.
		if ((requestCode >> 16) != 0) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Fragment current = getSupportFragmentManager().findFragmentById(R.id.home_content);
			if (current != null) {
				current.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Seconds are truncated, so a second press counts as confirmation when the difference is 0
		// or 1. A first press at 100 shows the toast, a press at 101 exits, and a press at 102
		// shows the toast again.
		if (System.currentTimeMillis() / 1000 - closeTime > 1) {
			closeTime = System.currentTimeMillis() / 1000;
			ToastUtils.show(getApplicationContext(), R.string.workbench_string87);
		} else {
			// Set before the start so WelcomeActivity sees it when brought forward; CLEAR_TOP
			// finishes the activities above an existing instance.
			WelcomeActivity.clostAllActivity = true;
			startActivity(new Intent(this, WelcomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}
}
