/*
 * Shows a screen with two pages in a `ViewPager`: a form for applying to exchange a book, and the
 * list of exchange records. Two tab labels select the pages. A page listener recolours the labels
 * so that the label of the current page is highlighted, in green when `LOGINFLAG` is 1 and in the
 * company title colour when it is 2. A value of 2 also switches the title bar to the company
 * style. `refreshExchangeListFragment` lets the apply page jump to the record page and reload it.
 */
package com.veltanix.workbench.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.adapter.CommonPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请换书
 */
public class ExchangeBookActivity extends FragmentActivity implements View.OnClickListener {

	private TextView mApplyExchange, mExchangeRecord;
	private ViewPager mViewPager;
	private CommonPagerAdapter adapter;
	private ApplyExchangeFragment applyExchangeFragment;
	private ExchangeRecordFragment mExchangeRecordFragment;
	/**
	 * Indexed by page position, so its order must match the order of the fragments given to the
	 * adapter.
	 */
	private TextView textViews[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_book_fragment);

		findViewById(R.id.mainscreen).setOnClickListener(this);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.apply_exchange_book);
		mApplyExchange = (TextView) findViewById(R.id.apply_exchange);
		mApplyExchange.setOnClickListener(this);
		mExchangeRecord = (TextView) findViewById(R.id.exchange_record);
		mExchangeRecord.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// `init` needs `mViewPager` and both labels, so it runs after they are looked up.
		init();
		if (BaseApp.LOGINFLAG == 2) {
			WorkbenchUtiles.changeToCompanyTitle(this, null);
			// Under flag 2 only the first label is coloured here; under other flags the starting
			// colours come from the layout.
			mApplyExchange.setTextColor(getResources().getColor(R.color.qiye_title_bg));
		}
	}

	public void init() {
		// Index 0 is the apply label and index 1 the record label, matching pages 0 and 1 below.
		textViews = new TextView[] { mApplyExchange, mExchangeRecord };

		applyExchangeFragment = new ApplyExchangeFragment();
		mExchangeRecordFragment = new ExchangeRecordFragment();

		List<Fragment> datas = new ArrayList<Fragment>();
		datas.add(applyExchangeFragment);
		datas.add(mExchangeRecordFragment);
		adapter = new CommonPagerAdapter(getSupportFragmentManager(), datas);
		mViewPager.setAdapter(adapter);
		mPagerListener = new PagerListener();
		mViewPager.setOnPageChangeListener(mPagerListener);
	}

	public void onClick(View arg0) {
		// Every click first hides the soft keyboard.
		WorkbenchUtiles.closeSoftKeyboard(this, findViewById(R.id.mainscreen));
		switch (arg0.getId()) {
		case R.id.title_left_button:
			onBackPressed();
			break;
		case R.id.apply_exchange:
			mViewPager.setCurrentItem(0);
			break;

		case R.id.exchange_record:
			mViewPager.setCurrentItem(1);
			break;
		}
	}

	private PagerListener mPagerListener;

	class PagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// The selected page index picks the label to highlight; this covers swipes as well as
			// taps on the labels.
			switchView(textViews[arg0]);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	private void switchView(TextView textView) {
		// Both labels are reset to black first. A `LOGINFLAG` other than 1 or 2 leaves them both
		// black.
		mApplyExchange.setTextColor(getResources().getColor(android.R.color.black));
		mExchangeRecord.setTextColor(getResources().getColor(android.R.color.black));
		if (BaseApp.LOGINFLAG == 1) {
			textView.setTextColor(getResources().getColor(R.color.green));
		} else if (BaseApp.LOGINFLAG == 2) {
			textView.setTextColor(getResources().getColor(R.color.qiye_title_bg));
		}
	}

	/**
	 * 申请换书回调刷新换书记录页面
	 */
	public void refreshExchangeListFragment() {
		// Shows the record page and reloads it from page 1.
		mViewPager.setCurrentItem(1);
		mExchangeRecordFragment.onRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each begin call here is paired with the matching end call in `onPause`, using the same
		// string resource.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng14));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng14));
		WorkbenchUtiles.youMentTimeEnd(this);
	}

}
