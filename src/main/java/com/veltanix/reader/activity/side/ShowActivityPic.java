/*
 * Shows one image in a swipeable pager. onCreate reads the "url" extra from the launching intent
 * and puts it in a one-element list. That list goes to an inner FragmentStatePagerAdapter, which
 * builds one ImageDetailFragment per entry. The page-change listener on the pager does nothing in
 * any of its callbacks.
 */
package com.veltanix.reader.activity.side;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.green.tomato.R;
import com.veltanix.workbench.activity.ImageDetailFragment;

import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.HackyViewPager;

public class ShowActivityPic extends FragmentActivity {
	
	public static final String TAG = "ShowActivityPic";
	
	private HackyViewPager mPager;
	private ImagePagerAdapter mAdapter;
	/**
	 * Backing list handed by reference to the adapter, so after onCreate it holds exactly one URL
	 * and the pager has one page.
	 */
	List<String> mDatas = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_activity_pic);
		// getExtras() must be non-null and carry a "url" string; SingleActivity supplies it with
		// putExtra before starting this screen.
		String url = getIntent().getExtras().getString("url");
		mDatas.add(url);
		
		mPager = (HackyViewPager) findViewById(R.id.activity_pager);
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mDatas);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int positon) {
				
			}
			
		});
		
	}
	

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public List<String> url_;

		public ImagePagerAdapter(FragmentManager fm, List<String> url) {
			super(fm);
			this.url_ = url;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages; otherwise there is one page per URL, which is 1
			// here.
			return url_ == null ? 0 : url_.size();
		}

		@Override
		public Fragment getItem(int position) {
			// The pager only asks for positions below getCount, so with one URL the only position
			// requested is 0.
			String url = url_.get(position);
			return ImageDetailFragment.newInstance(url);
		}
	}

}
