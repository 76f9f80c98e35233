package com.veltanix.workbench.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 声音详情里的图片列表，一行一张图；mDatas 为图片在图片服务器上的路径
 */
public class VocalismDetailImageAdapter extends BaseAdapter {

	private List<String> mDatas;
	private LayoutInflater mInflater;

	public VocalismDetailImageAdapter(Context context, List<String> mDatas) {
		this.mDatas = mDatas;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public String getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_vocalism_detail_image, null);
			image = (ImageView) convertView.findViewById(R.id.vocalism_detail_image);
			convertView.setTag(image);
		} else {
			image = (ImageView) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage("http://www.library.example" + mDatas.get(position), image);
		return convertView;
	}
}
