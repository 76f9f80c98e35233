/*
 * Shows a three-page ViewPager of child fragments (apply, verify, all) below a title bar, with
 * three text tabs. Clicking a tab calls setCurrentItem, which fires onPageSelected. That callback
 * whitens the chosen tab and gives the select layout a left, center or right background. The
 * verify fragment, pager and adapter sit in static fields so that the static handler can, from
 * outside, refresh the verify page and jump to it. onDestroyView clears these statics, and the
 * handler ignores messages while any of them is null.
 */
package com.veltanix.workbench.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.workbench.Utiles;
import com.veltanix.workbench.main.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class InLibraryActivityFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	
	private HomeActivity mContext;
	
	
	private TextView mApplyActivityText;
	private TextView mVerifyActivityText;
	private TextView mAllActivitiesText;
	private View mLeftDivider;
	private View mRightDivider;

	private Resources mResource;
	private TextView[] textViews;
	private List<Fragment> fragmentList;
	private ApplyActivityFragment applyActivityFragment;
	private static VerifyActivityFragment verifyActivityFragment;
	private AllActivityFragment allActivityFragment;
	private static ViewPager mViewPager;
	LinearLayout mSelectLayout;
	private static Myadapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.in_library_activity_fragment, container, false);
		view.setOnClickListener(this);
		mSelectLayout=(LinearLayout)view.findViewById(R.id.workbench_libraryactivityselect);
		mContext = (HomeActivity) getActivity();
		view.findViewById(R.id.title_right_image).setVisibility(View.GONE);
		view.findViewById(R.id.title_left_button).setOnClickListener(this);
		((TextView)view.findViewById(R.id.title_text)).setText(R.string.in_library_activity);
		
		
		mViewPager = (ViewPager) view.findViewById(R.id.workbench_activity_viewpager);
		mApplyActivityText = (TextView) view.findViewById(R.id.workbench_apply_activity_text);
		mApplyActivityText.setOnClickListener(this);
		mVerifyActivityText = (TextView) view.findViewById(R.id.workbench_verify_activity_text);
		mVerifyActivityText.setOnClickListener(this);
		mAllActivitiesText = (TextView) view.findViewById(R.id.workbench_all_activities_text);
		mAllActivitiesText.setOnClickListener(this);
		// Tab order matches page order 0, 1, 2, so onPageSelected can index this array by page
		// position.
		textViews=new TextView[]{mApplyActivityText,mVerifyActivityText,mAllActivitiesText};
		mResource = getResources();
		fragmentList = new ArrayList<Fragment>();
		applyActivityFragment = new ApplyActivityFragment();
		verifyActivityFragment = new VerifyActivityFragment();
		allActivityFragment = new AllActivityFragment();
		fragmentList.add(applyActivityFragment);
		fragmentList.add(verifyActivityFragment);
		fragmentList.add(allActivityFragment);
		// The pages are nested inside this fragment, so the adapter uses the child fragment
		// manager rather than the activity's.
		mAdapter = new Myadapter(getChildFragmentManager(), fragmentList);
		mViewPager.setAdapter(mAdapter);
		// Once this listener is registered, every page change, whether from a swipe or a tab
		// click, goes through onPageSelected to update the tab colours.
		mViewPager.setOnPageChangeListener(this);
		return view;
	}
	
	/**
	 * Resets all three tabs to gray, then whitens the given one, so exactly one tab is white after
	 * each call.
	 */
	private void switchView(TextView textView) {

		mApplyActivityText.setTextColor(mResource.getColor(R.color.gray_text));
		mVerifyActivityText.setTextColor(mResource.getColor(R.color.gray_text));
		mAllActivitiesText.setTextColor(mResource.getColor(R.color.gray_text));
		textView.setTextColor(mResource.getColor(R.color.white));
		
	}
	
	@Override
	public void onClick(View v) {

		// The soft keyboard is closed before any click is handled, including the back button.
		Utiles.closeSoftKeyboard(getActivity(), this.getView());
		switch (v.getId()) {
			case R.id.workbench_apply_activity_text:
				// The tab is recoloured only through onPageSelected, which runs when the page
				// actually changes; clicking the tab already shown changes nothing.
				mViewPager.setCurrentItem(0);
				break;
			case R.id.workbench_verify_activity_text:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.workbench_all_activities_text:
				mViewPager.setCurrentItem(2);
				break;
			case R.id.title_left_button:
				mContext.onBackPressed();
				break;

			default:
				break;
		}

	}
	// Message 1 refreshes the verify page and switches to it
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// These statics are nulled in onDestroyView, so a message that arrives after
					// the view is gone is dropped instead of touching a dead pager.
					if (mAdapter == null || verifyActivityFragment == null || mViewPager == null) {
						break;
					}
					// The adapter is notified first, then the verify page reloads its data, and
					// finally the pager moves to index 1, the verify page.
					mAdapter.notifyDataSetChanged();
					verifyActivityFragment.onRefresh();
					mViewPager.setCurrentItem(1);
					break;
			}
		}
	};
	/**
	 * Serves pages straight from the list it is given, so the page count and order are those of
	 * fragmentList.
	 */
	class Myadapter extends FragmentPagerAdapter {

		private List<Fragment> datas;

		public Myadapter(FragmentManager fm, List<Fragment> datas) {
			super(fm);
			this.datas = datas;
		}

		@Override
		public Fragment getItem(int position) {
			return datas.get(position);
		}

		@Override
		public int getCount() {
			return datas.size();
		}
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		
	}



	@Override
	public void onPageSelected(int position) {
		
		// Positions run only from 0 to 2 because the adapter holds three fragments, so this index
		// stays inside textViews.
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

			default:
				break;
		}
		
	}



	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The statics are cleared only if this instance's list still holds the current static
		// verify fragment. If a newer instance has since replaced it, that instance's statics are
		// left alone.
		if (fragmentList != null && fragmentList.contains(verifyActivityFragment)) {
			verifyActivityFragment = null;
			mViewPager = null;
			mAdapter = null;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
		
	}
	
}
