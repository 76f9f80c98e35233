/*
 * Pages the given fragments in list order, where page i is the fragment at index i.
 */
package com.veltanix.workbench.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager里按顺序显示给定的几个Fragment（如申请换书/换书记录）
 */
public class CommonPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mDatas;

	public CommonPagerAdapter(FragmentManager fm, List<Fragment> datas) {
		super(fm);
		mDatas = datas;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only for a page not yet in the fragment manager, so each
		// fragment object is added once and then kept.
		return mDatas.get(position);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}
}
