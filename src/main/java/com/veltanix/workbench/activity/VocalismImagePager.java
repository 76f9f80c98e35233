/*
 * Full-screen pager for a vocalism post's images. The intent carries the URL list, the start
 * index, the title and the time. The adapter makes one ImageDetailFragment per URL, and a page
 * listener keeps the n/total counter in step.
 */
package com.veltanix.workbench.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.green.tomato.R;

import java.util.List;

import org.taptwo.android.widget.HackyViewPager;

/**
 * 呼声图片翻页：image_urls 为图片路径，从第 image_index 张开始；显示呼声标题和时间，不能删除
 */
public class VocalismImagePager extends FragmentActivity {

	private HackyViewPager mPager;
	private TextView count;
	private List<String> mDatas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		((TextView) findViewById(R.id.indicator_title)).setText(getIntent().getStringExtra("vocalism_title"));
		((TextView) findViewById(R.id.indicator_time)).setText("发布于：" + getIntent().getStringExtra("vocalism_time"));
		// INVISIBLE rather than GONE hides the delete control but keeps its space in the header
		// layout.
		findViewById(R.id.indicator_del).setVisibility(View.INVISIBLE);
		count = (TextView) findViewById(R.id.workbench_windowimage_count);
		// The list and the index use ImagePagerActivity's extra keys, so both pagers can be
		// started with the same kind of intent.
		mDatas = (List<String>) getIntent().getSerializableExtra(ImagePagerActivity.EXTRA_IMAGE_URLS);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions start at 0, so the counter adds 1: page 0 of 5 reads 1/5.
				count.setText((position + 1) + "/" + mDatas.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		mPager.setCurrentItem(getIntent().getIntExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, 0));
		// Set directly for the starting page as well, so the counter is right before any swipe.
		count.setText((mPager.getCurrentItem() + 1) + "/" + mDatas.size());
	}

	/**
	 * A state pager adapter drops the fragments of far-away pages and keeps only their saved
	 * state.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public Fragment getItem(int position) {
			// 图片路径是相对的，与呼声详情的图片列表用同一地址前缀
			return ImageDetailFragment.newInstance("http://www.library.example" + mDatas.get(position));
		}
	}
}
