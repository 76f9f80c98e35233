package com.veltanix.workbench.album;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.green.tomato.R;

import java.io.File;

/**
 * 查看已选的图片（从第 ID 张开始），可删除当前这张
 */
public class PhotoActivity extends Activity implements View.OnClickListener {

	private ViewPager pager;
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		findViewById(R.id.photo_bt_exit).setOnClickListener(this);
		findViewById(R.id.photo_bt_del).setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new PhotoAdapter();
		pager.setAdapter(adapter);
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_bt_exit:
			finish();
			break;
		case R.id.photo_bt_del:
			int index = pager.getCurrentItem();
			if (index < Bimp.bmp.size()) {
				Bimp.bmp.remove(index);
				String path = Bimp.drr.remove(index);
				Bimp.max--;
				// 删除为上传保存的缩小图
				String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
				new File(getExternalCacheDir() + FileUtils.FORMATPATH + name + ".jpg").delete();
			}
			if (Bimp.bmp.size() == 0) {
				finish();
			} else {
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.bmp.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(PhotoActivity.this);
			image.setImageBitmap(Bimp.bmp.get(position));
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/** 删除后重建所有页面 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
