/*
 * Shows three pages of library activities in a ViewPager, with a row of three text tabs above it
 * that both drive the pager and follow it. Clicking a tab sets the pager position, and every page
 * change, by swipe or by click, comes back through onPageSelected, which recolours the tabs and
 * swaps the selector background. The pager and the verify page are also kept in static fields so
 * the static handler can refresh that page and jump to it from outside the activity. onDestroy
 * clears those fields, so later messages are ignored.
 */
package com.veltanix.workbench.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.adapter.CommonPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class InLibraryActivitiesActivity extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private CommonPagerAdapter adapter;
	private LinearLayout mSelectLayout;
	private TextView mApplyActivityText;
	private TextView mVerifyActivityText;
	private TextView mAllActivitiesText;
	private TextView[] textViews;
	private static ViewPager mViewPager;
	private AllActivityFragment allActivityFragment;
	private ApplyActivityFragment applyActivityFragment;
	private static VerifyActivityFragment verifyActivityFragment;
	private List<Fragment> fragmentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_library_activity_fragment);
		// The root view is registered as a click target so a tap on empty space reaches onClick,
		// which closes the soft keyboard and matches no case.
		findViewById(R.id.mainscreen).setOnClickListener(this);
		init();
	}

	public void init() {
		mSelectLayout = (LinearLayout) findViewById(R.id.workbench_libraryactivityselect);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.in_library_activity);
		mViewPager = (ViewPager) findViewById(R.id.workbench_activity_viewpager);

		mApplyActivityText = (TextView) findViewById(R.id.workbench_apply_activity_text);
		mApplyActivityText.setOnClickListener(this);
		mVerifyActivityText = (TextView) findViewById(R.id.workbench_verify_activity_text);
		mVerifyActivityText.setOnClickListener(this);
		mAllActivitiesText = (TextView) findViewById(R.id.workbench_all_activities_text);
		mAllActivitiesText.setOnClickListener(this);
		// The array order must match the order in which fragments are added below, because
		// onPageSelected picks the tab by pager position: apply is 0, verify is 1 and all is 2.
		textViews = new TextView[] { mApplyActivityText, mVerifyActivityText, mAllActivitiesText };
		fragmentList = new ArrayList<Fragment>();
		applyActivityFragment = new ApplyActivityFragment();
		verifyActivityFragment = new VerifyActivityFragment();
		allActivityFragment = new AllActivityFragment();
		fragmentList.add(applyActivityFragment);
		fragmentList.add(verifyActivityFragment);
		fragmentList.add(allActivityFragment);
		adapter = new CommonPagerAdapter(getSupportFragmentManager(), fragmentList);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(this);
		// With a limit of 2 and three pages, every page stays attached whichever one is shown, so
		// the verify fragment that the handler refreshes keeps its view.
		mViewPager.setOffscreenPageLimit(2);
	}

	/**
	 * Resets all three tabs to gray first, so only the tab passed in ends up white.
	 */
	private void switchView(TextView textView) {
		mApplyActivityText.setTextColor(getResources().getColor(R.color.gray_text));
		mVerifyActivityText.setTextColor(getResources().getColor(R.color.gray_text));
		mAllActivitiesText.setTextColor(getResources().getColor(R.color.gray_text));
		textView.setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onClick(View v) {
		// Runs before the switch, so every click, including the back button, closes the keyboard.
		WorkbenchUtiles.closeSoftKeyboard(this, findViewById(R.id.mainscreen));
		switch (v.getId()) {
		case R.id.title_left_button:
			onBackPressed();
			break;
		case R.id.workbench_apply_activity_text:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.workbench_verify_activity_text:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.workbench_all_activities_text:
			mViewPager.setCurrentItem(2);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Also reached after a tab click, because setCurrentItem fires this listener, so tab
		// colours are updated only here.
		switchView(textViews[position]);
		switch (position) {
		case 0:
			mSelectLayout.setBackgroundResource(R.drawable.workbench_libraryactivityselect_left);
			break;
		case 1:
			mSelectLayout.setBackgroundResource(R.drawable.workbench_libraryactivityselect_center);
			break;
		case 2:
			mSelectLayout.setBackgroundResource(R.drawable.workbench_libraryactivityselect_right);
			break;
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
		super.onDestroy();
		// Clearing both static references makes the handler's null check drop later refresh
		// messages instead of touching this destroyed screen.
		if (fragmentList != null && fragmentList.contains(verifyActivityFragment)) {
			verifyActivityFragment = null;
			mViewPager = null;
		}
	}


	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Message 1 does nothing when the activity has not been created yet or has already
				// been destroyed.
				if (verifyActivityFragment == null || mViewPager == null) {
					break;
				}
				verifyActivityFragment.onRefresh();
				mViewPager.setCurrentItem(1);
				break;
			default:
				break;
			}
		};
	};

}
