/*
 * Holds two tabs in a ViewPager, a create form and a list, each a fragment handed to
 * CommonPagerAdapter in that order. Tapping a tab label sets the pager page, and a page change
 * sets the label colour through PagerListener. Any click handled here first closes the soft
 * keyboard. The pager sits in a public static field, so other classes can reach it while this
 * activity is alive.
 */
package com.veltanix.workbench.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.adapter.CommonPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class VocalismActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Static and shared by every instance; onDestroy clears it only when it still belongs to the
	 * instance being destroyed.
	 */
	public static ViewPager mViewPager;
	private TextView mCreateVocalism, mVocalismList;
	private TextView[] textViews;
	private CommonPagerAdapter adapter;
	public CreateVocalismFragment mCreateVocalismFragment;
	public VocalismListFragment mVocalismListFragment;
	private PagerListener mPagerListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vocalism_fragment);
		//点击主屏幕，收起软键盘
		findViewById(R.id.mainscreen).setOnClickListener(this);
		init();
	}

	private void init() {
		findViewById(R.id.title_left_button).setOnClickListener(this);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		TextView mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText(R.string.vocalism);

		mCreateVocalism = (TextView) findViewById(R.id.create_vocalism);
		mCreateVocalism.setOnClickListener(this);

		mVocalismList = (TextView) findViewById(R.id.vocalism_list);
		mVocalismList.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// The array order matches the pager page order, so onPageSelected can pick the label by
		// the page index.
		textViews = new TextView[] { mCreateVocalism, mVocalismList };

		mCreateVocalismFragment = new CreateVocalismFragment();
		mVocalismListFragment = new VocalismListFragment();
		List<Fragment> datas = new ArrayList<Fragment>();
		datas.add(mCreateVocalismFragment);
		datas.add(mVocalismListFragment);
		adapter = new CommonPagerAdapter(getSupportFragmentManager(), datas);
		mViewPager.setAdapter(adapter);
		mPagerListener = new PagerListener();
		mViewPager.setOnPageChangeListener(mPagerListener);

	}

	@Override
	public void onClick(View v) {
		// Runs before the switch, so the keyboard also closes for the background click, which has
		// no case of its own.
		WorkbenchUtiles.closeSoftKeyboard(this, (View) findViewById(R.id.mainscreen));
		switch (v.getId()) {
		case R.id.title_left_button:
			onBackPressed();
			break;
		case R.id.create_vocalism:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.vocalism_list:
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 头部标题颜色切换
	 */
	private void switchView(TextView textView) {
		// Both labels are reset to black before the chosen one is made green, so exactly one label
		// is green.
		mCreateVocalism.setTextColor(getResources().getColor(
				android.R.color.black));
		mVocalismList.setTextColor(getResources().getColor(
				android.R.color.black));
		textView.setTextColor(getResources().getColor(R.color.green));
	}

	/**
	 * 滑动监听
	 */
	class PagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			switchView(textViews[arg0]);
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentTimeEnd(this);
	}
	@Override
	protected void onDestroy() {
		// The context check keeps a newer instance's pager in place when an older instance is
		// destroyed after it.
		if (mViewPager != null && mViewPager.getContext() == this) {
			mViewPager = null;
		}
		super.onDestroy();
	}
}
