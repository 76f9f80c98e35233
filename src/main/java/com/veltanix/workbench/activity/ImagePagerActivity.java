/*
 * Shows a swipeable full-screen gallery of showcase images passed in by intent, and lets the user
 * delete the current one on the server. onCreate reads the list, the start index and the canDelete
 * flag. It builds one ImageDetailFragment per entry through ImagePagerAdapter and keeps the label,
 * upload-time and position texts in step with the selected page. The shared list mDatas and the
 * field index tie the parts together: the page listener updates index, the delete dialog reads it
 * to pick the showcase id, and DelImageTask removes that entry afterwards and re-attaches the
 * adapter.
 */
package com.veltanix.workbench.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.green.tomato.R;
import com.veltanix.TomatoApplication;
import com.veltanix.http.HttpConnect;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.entity.ShowWindowEntity;

import java.util.List;

import org.taptwo.android.widget.HackyViewPager;

/**
 * Fragment-based image pager
 */
public class ImagePagerActivity extends FragmentActivity {
	public static final String TAG = ImagePagerActivity.class.getSimpleName();

	public static final String EXTRA_IMAGE_URLS = "image_urls";

	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private static final String STATE_POSITION = "STATE_POSITION";

	private HackyViewPager mPager;

	private TextView indicator;

	private TextView delete;

	private TextView indicator_title;

	private int pagerPosition;

	private boolean canDelete=true;

	private TextView count;

	private TomatoApplication mApp;

	/**
	 * Position of the page on screen; starts at the intent's index, is moved by onPageSelected and
	 * by a deletion, and decides which entry a delete acts on.
	 */
	private int index=0;

	private DialogUtils mDialogUtils;

	private ImagePagerAdapter mAdapter;

	List<ShowWindowEntity> mDatas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		if (getIntent()!=null) {
			canDelete= getIntent().getBooleanExtra("canDelete", true);
		}
		indicator =(TextView) findViewById(R.id.indicator_time);
		delete =(TextView) findViewById(R.id.indicator_del);
		indicator_title =(TextView) findViewById(R.id.indicator_title);
		count =(TextView) findViewById(R.id.workbench_windowimage_count);
		mApp=(TomatoApplication) getApplication();
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		index=pagerPosition;
		// onCreate later calls mDatas.get(pagerPosition) with no bounds check, so the intent must
		// carry a non-empty list and an index inside it.
		mDatas = (List<ShowWindowEntity>) getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
		mDialogUtils=new DialogUtils(this);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mDatas);
		mPager.setAdapter(mAdapter);
		// On each page change, fills the texts from the newly selected entry and records its
		// position in index.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int positon) {
				indicator.setText("上传于："+mDatas.get(positon).getUploadTime());
				indicator_title.setText(mDatas.get(positon).getLabel());
				index=positon;
				count.setText((mPager.getCurrentItem()+1)+"/"+(mDatas.size()));
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// Without the flag the delete label is hidden, so the confirmation dialog can never be
		// opened.
		if (canDelete) {
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog();				}
			});
		}else {
			delete.setVisibility(View.INVISIBLE);
		}
		// Fills the texts for the starting page directly rather than relying on the page listener.
		mPager.setCurrentItem(pagerPosition);
		indicator_title.setText(mDatas.get(pagerPosition).getLabel());
		indicator.setText("上传于："+mDatas.get(pagerPosition).getUploadTime());
		count.setText((mPager.getCurrentItem()+1)+"/"+(mDatas.size()));
	}
	/**
	 * Asks for confirmation; only the button labelled with workbench_sure starts DelImageTask for
	 * the entry at index, and the other button just closes the dialog.
	 */
	private void dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(ImagePagerActivity.this);
		builder.setMessage(R.string.workbench_string53);
		builder.setTitle("提示");
		builder.setNegativeButton(R.string.workbench_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new DelImageTask(mDatas.get(index).getShowcaseId()).execute();
			}
		});
		builder.setPositiveButton(R.string.workbench_cancel, null);
		builder.show();
	}

	/**
	 * Holds the same list object the activity holds, so removals made in DelImageTask change
	 * getCount and getItem once the adapter is set on the pager again.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public List<ShowWindowEntity> mDatas;

		public ImagePagerAdapter(FragmentManager fm, List<ShowWindowEntity> datas) {
			super(fm);
			this.mDatas = datas;
		}

		@Override
		public int getCount() {
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page's image URL is the fixed host followed by the entry's picture path.
			final String url = "http://www.shop-console.example"+mDatas.get(position).getShowcasePicture();
			return ImageDetailFragment.newInstance(url);
		}

	}
	/**
	 * Deletes one showcase image on the server by its id and, on success, removes it from the list
	 * and refreshes the pager.
	 */
	class DelImageTask extends AsyncTask<Void, Void, String> {
		private int id;
		public DelImageTask(int id) {
			super();
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The request path carries the manager id, manager key, library id and showcase id in
			// that order; the raw response body goes to onPostExecute.
			return HttpConnect.doGet("https://api.shop-console.example/InLibraryConsole/Showcase/DeleteShowcaseImage/"+mApp.getManagerId()+"/"+mApp.getManagerKey()+"/"+mApp
					.getInLibraryId()+"/"+this.id);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// Proceeds only when checkReturnCode returns false and the response's iResultCode is
			// 202; any other code leaves the list untouched.
			if (!WorkbenchUtiles.checkReturnCode(ImagePagerActivity.this, result)) {
				if (JSON.parseObject(result).getIntValue("iResultCode")!=202) {
					return;
				}
				ToastUtils.show(ImagePagerActivity.this, R.string.workbench_string75);
				// Removes the entry at index from the list shared with the adapter and sets
				// WorkbenchUtiles.NEEDTOREFRESH.
				mDatas.remove(index);
				WorkbenchUtiles.NEEDTOREFRESH=true;
				// With no entries left there is nothing to page through, so the activity closes.
				if (mDatas.size()<1) {
					ImagePagerActivity.this.finish();
					return;
				}
				// the last image was removed: step back to the new last one
				if (mDatas.size()<=index) {
					// For three images with index 2, removal leaves size 2, so index becomes 1; a
					// removal from the middle keeps index, which then points at the following
					// image.
					index--;
				}
				// Setting the same adapter again makes the pager rebuild its pages from the
				// shortened list before it moves to index.
				mPager.setAdapter(mAdapter);
				mPager.setCurrentItem(index);
				indicator_title.setText(mDatas.get(index).getLabel());
				indicator.setText("上传于："+mDatas.get(index).getUploadTime());
				count.setText((mPager.getCurrentItem()+1)+"/"+(mDatas.size()));
			}
				

		}

		

	}
	

}
