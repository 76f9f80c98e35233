/*
 * Hosts the reader's three tab fragments in home_content, plus a scan button that opens a separate
 * screen. A tap goes through select, which swaps the fragment only when the tab changes, and then
 * setTabs, which repaints all four buttons and records the current tab in mSelected. A broadcast
 * receiver, registered in init and unregistered in onDestroy, updates Common.unReadCount and
 * repaints the My tab's unread icon. Common.loginBackMy decides, in onCreate and onResume, whether
 * the My tab is shown instead of the default nearby tab.
 */
package com.veltanix.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.WelcomeActivity;
import com.veltanix.constants.Common;
import com.veltanix.reader.activity.more.MoreActivity;
import com.veltanix.reader.activity.my.MyActivity;
import com.veltanix.reader.activity.scan.ScanActivity;
import com.veltanix.reader.activity.side.SideActivity;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

/**
 * 大众读者主界面：周边、扫描借书、我的、更多
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * The three fragments are made once and reused, so switching tabs replaces home_content with
	 * the same instances each time.
	 */
	private SideActivity sideActivity;// 周边
	private MyActivity myActivity;// 我的
	private MoreActivity moreActivity;// 更多
	private TextView mSide;// 周边按钮
	private TextView mScan;// 扫描借书按钮
	private TextView mMy;// 我的按钮
	private TextView mMore;// 更多按钮
	/**
	 * Null until the first select or setTabs; select compares against it so that tapping the same
	 * tab again skips the fragment transaction.
	 */
	private TextView mSelected;// 当前标签
	private FragmentTransaction transaction;
	private MessageReceiver receiver;// 新消息广播
	/**
	 * Time of the last back press in whole seconds; it is 0 until the first press.
	 */
	private long closeTime;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_main);
		init();
	}

	private void init() {
		mSide = (TextView) findViewById(R.id.main_side);
		mSide.setOnClickListener(this);
		mScan = (TextView) findViewById(R.id.main_scan);
		mScan.setOnClickListener(this);
		mMy = (TextView) findViewById(R.id.main_my);
		mMy.setOnClickListener(this);
		mMore = (TextView) findViewById(R.id.main_more);
		mMore.setOnClickListener(this);
		sideActivity = new SideActivity();
		myActivity = new MyActivity();
		moreActivity = new MoreActivity();
		receiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("MessageService");
		// Paired with unregisterReceiver in onDestroy, so the receiver lives as long as this
		// activity.
		registerReceiver(receiver, filter);
		// 登录、退出登录等返回时直接打开“我的”，在 onResume 中处理
		if (!Common.loginBackMy) {
			select(mSide);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before select, so a later resume falls through to a plain repaint.
		if (Common.loginBackMy) {
			Common.loginBackMy = false;
			select(mMy);
		} else {
			// Repaints with the current tab, so an unread count changed elsewhere shows on the My
			// icon when returning here.
			setTabs(mSelected);
		}
		// Begun here and ended in onPause, so each call pair brackets one visible period of this
		// screen.
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentTimeEnd(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_scan:// 扫描借书不是标签，打开扫描界面
			startActivity(new Intent(this, ScanActivity.class));
			break;
		case R.id.main_side:
		case R.id.main_my:
		case R.id.main_more:
			// Only the three tab ids reach here, so the cast and select's mapping cover every
			// case.
			select((TextView) v);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示所选标签的界面
	 */
	private void select(TextView tab) {
		Fragment fragment;
		if (tab == mMy) {
			fragment = myActivity;
		} else if (tab == mMore) {
			fragment = moreActivity;
		} else {
			fragment = sideActivity;
		}
		// On the first call mSelected is null, so a fragment is always committed; tapping the
		// current tab again only repaints.
		if (tab != mSelected) {
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.home_content, fragment);
			transaction.commit();
		}
		setTabs(tab);
	}

	/**
	 * Every tab is first reset to its normal icon and gray text, then the chosen one is
	 * highlighted. The My tab shows its unread variant while Common.unReadCount is not 0.
	 */
	private void setTabs(TextView selected) {
		mSelected = selected;
		boolean unread = Common.unReadCount != 0;
		setTab(mSide, selected == mSide ? R.drawable.btn_side_on : R.drawable.btn_side_off, selected == mSide);
		setTab(mScan, R.drawable.btn_scan_book_off, false);
		if (selected == mMy) {
			setTab(mMy, unread ? R.drawable.btn_my_on_unread : R.drawable.btn_my_on, true);
		} else {
			setTab(mMy, unread ? R.drawable.btn_my_off_unread : R.drawable.btn_my_off, false);
		}
		setTab(mMore, selected == mMore ? R.drawable.btn_more_on : R.drawable.btn_more_off, selected == mMore);
	}

	private void setTab(TextView tab, int resId, boolean on) {
		// The icon is set as the top drawable, above the label.
		tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(resId), null, null);
		tab.setTextColor(getResources().getColor(on ? R.color.green : R.color.gray_text));
	}

	/**
	 * 消息服务收到新消息时发出的广播（Count 为未读数）
	 */
	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When the broadcast has no Count extra, the current value is passed as the default,
			// so the count stays unchanged.
			Common.unReadCount = intent.getIntExtra("Count", Common.unReadCount);
			setTabs(mSelected);
			// email_img is a static view of MyActivity and is null until that screen has created
			// it, hence the check.
			if (Common.unReadCount != 0 && MyActivity.email_img != null) {
				MyActivity.email_img.setImageResource(R.drawable.new_message_email);
			}
		}
	}

	/**
	 * 碎片发起的请求由父类按请求码交给该碎片，其余交给当前显示的碎片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The support FragmentActivity packs a fragment's index into the upper 16 bits of the
		// request codes it starts. For example, 0x10001 shifts to 1 and goes to super, while 1
		// shifts to 0 and is handed to whichever fragment is in home_content.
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
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Same as the company main screen: a second press within about a second closes the app
		// through WelcomeActivity.
		if (System.currentTimeMillis() / 1000 - closeTime > 1) {
			closeTime = System.currentTimeMillis() / 1000;
			ToastUtils.show(getApplicationContext(), R.string.workbench_string87);
		} else {
			// The static flag is set before WelcomeActivity is started; if that activity is
			// already in the task, CLEAR_TOP closes the activities above it.
			WelcomeActivity.clostAllActivity = true;
			startActivity(new Intent(this, WelcomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}
}
