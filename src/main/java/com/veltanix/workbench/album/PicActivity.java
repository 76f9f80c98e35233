package com.veltanix.workbench.album;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.BaseApp;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.List;

/**
 * 从手机图片中选择要发表的图片，选中的路径加入 Bimp.drr（连同已选的最多9张）
 */
public class PicActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final int MAX_COUNT = 9;
	private List<ImageItem> dataList = new ArrayList<ImageItem>();
	private ImageGridAdapter adapter;
	private Button bt;// 完成
	private int selectTotal = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText("选择图片");
		if (BaseApp.LOGINFLAG == 2) {
			WorkbenchUtiles.changeToCompanyTitle(this, null);
		}
		bt = (Button) findViewById(R.id.bt);
		bt.setOnClickListener(this);
		loadImages();
		GridView gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageGridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		bt.setText("完成(" + selectTotal + ")");
	}

	/**
	 * 手机里的全部图片，新的在前
	 */
	private void loadImages() {
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(0);
			item.imagePath = cursor.getString(1);
			item.thumbnailPath = item.imagePath;
			dataList.add(item);
		}
		cursor.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageItem item = dataList.get(position);
		if (item.isSelected) {
			item.isSelected = false;
			selectTotal--;
		} else if (Bimp.drr.size() + selectTotal < MAX_COUNT) {
			item.isSelected = true;
			selectTotal++;
		} else {
			ToastUtils.show(this, "最多选择" + MAX_COUNT + "张图片");
			return;
		}
		bt.setText("完成(" + selectTotal + ")");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.bt:
			for (ImageItem item : dataList) {
				if (item.isSelected && Bimp.drr.size() < MAX_COUNT) {
					Bimp.drr.add(item.imagePath);
				}
			}
			finish();
			break;
		default:
			break;
		}
	}

	class ImageGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(PicActivity.this).inflate(R.layout.item_image_grid, parent, false);
				holder = new Holder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
				holder.selected.setImageResource(R.drawable.checked);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ImageItem item = dataList.get(position);
			ImageLoader.getInstance().displayImage("file://" + item.thumbnailPath, holder.image);
			holder.selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	static class Holder {
		ImageView image;
		ImageView selected;
	}
}
