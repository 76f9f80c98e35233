/*
 * Hosts two child pages in a ViewPager, an apply-for-exchange page and an exchange-record page,
 * with a tab label for each. onCreateView finds the title bar, tabs and pager. onActivityCreated
 * creates both child fragments, gives them to a CommonPagerAdapter on the child fragment manager
 * and registers PagerListener. Tapping a tab moves the pager to page 0 or 1, and each page
 * selection recolors the tabs so the selected one turns green. Other code can reach the pager
 * through getViewPager and reload the record list through refreshExchangeListFragment.
 */
package com.veltanix.workbench.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.workbench.Utiles;
import com.veltanix.workbench.adapter.CommonPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请调换书籍的fragment界面
 *
 */
public class ExchangeBookFragment extends Fragment implements View.OnClickListener {
	private TextView mApplyExchange;
	private TextView mExchangeRecord;
	/**
	 * Tab labels in page order, so index i belongs to pager page i; PagerListener relies on this
	 * mapping.
	 */
	private TextView[] textViews;
	private ViewPager mViewPager;
	private ApplyExchangeFragment applyExchangeFragment;
	private ExchangeRecordFragment mExchangeRecordFragment;
	private PagerListener mPagerListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.exchange_book_fragment, container, false);
		view.setOnClickListener(this);
		view.findViewById(R.id.title_left_button).setOnClickListener(this);
		view.findViewById(R.id.title_right_image).setVisibility(View.GONE);
		TextView title = (TextView) view.findViewById(R.id.title_text);
		title.setText(R.string.apply_exchange_book);
		mApplyExchange = (TextView) view.findViewById(R.id.apply_exchange);
		mApplyExchange.setOnClickListener(this);
		mExchangeRecord = (TextView) view.findViewById(R.id.exchange_record);
		mExchangeRecord.setOnClickListener(this);
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		return view;  
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		textViews = new TextView[] { mApplyExchange, mExchangeRecord };
		applyExchangeFragment = new ApplyExchangeFragment();
		mExchangeRecordFragment = new ExchangeRecordFragment();
		
		List<Fragment> datas = new ArrayList<Fragment>();
		datas.add(applyExchangeFragment);
		datas.add(mExchangeRecordFragment);
		
		// The child fragment manager ties the two pages to this fragment rather than to the
		// activity.
		CommonPagerAdapter adapter = new CommonPagerAdapter(getChildFragmentManager(), datas);
		mViewPager.setAdapter(adapter);
		mPagerListener = new PagerListener();
		mViewPager.setOnPageChangeListener(mPagerListener);
	}
	
	@Override
	public void onClick(View view) {
		Utiles.closeSoftKeyboard(getActivity(), getView());
		switch(view.getId()) {
		case R.id.apply_exchange:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.exchange_record:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.title_left_button:
			// Back pops the fragment back stack instead of calling the activity's back handling.
			getFragmentManager().popBackStack();
			break;
		}
	}

	class PagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int position) {
			// Tabs are recolored only when a page is selected, not when the adapter is first set.
			switchView(textViews[position]);
		}
	}
	
	/**
	 * Resets both tabs to black and then colors the given one green; the argument must be one of
	 * the two tab labels.
	 */
	private void switchView(TextView textView) {
		mApplyExchange.setTextColor(getResources().getColor(android.R.color.black));
		mExchangeRecord.setTextColor(getResources().getColor(android.R.color.black));
		textView.setTextColor(getResources().getColor(R.color.green));
	}
	
	public ViewPager getViewPager() {
		return mViewPager;
	}
	
	/**
	 * Works only after onActivityCreated has created mExchangeRecordFragment; before that the
	 * field is null.
	 */
	public void refreshExchangeListFragment() {
		mExchangeRecordFragment.onRefresh();
	}
}
