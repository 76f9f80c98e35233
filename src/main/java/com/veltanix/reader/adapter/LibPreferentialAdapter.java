/*
 * Shows library offer entries. Each entry has a title, body text and an image loaded through
 * Universal Image Loader from a fixed host prefix plus the entry's image path. The list is held by
 * reference, the position serves as the item id, and a row's views are cached in a tag holder when
 * it is first inflated.
 */
package com.veltanix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.workbench.entity.VocalismEntity;

import java.util.List;

/**
 * 图书馆特惠适配器
 * 
 */
public class LibPreferentialAdapter extends BaseAdapter {	
	private LayoutInflater mInflater;
	private List<VocalismEntity> pData;
	
	public LibPreferentialAdapter(Context context, List<VocalismEntity> mData) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pData = mData;
	}

	@Override
	public int getCount() {
		// The list must be non-null, and its size is the row count.
		return pData.size();
	}

	@Override
	public Object getItem(int position) {
		return pData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VPViewHolder holder;
		if (convertView == null) {
			holder = new VPViewHolder();
			convertView = mInflater.inflate(R.layout.lib_preferential_item,null);
			holder.voice_content = (TextView) convertView
					.findViewById(R.id.voice_content);
			holder.voice_title = (TextView) convertView
					.findViewById(R.id.voice_title);
			holder.voice_image = (ImageView) convertView
					.findViewById(R.id.voice_image);
			convertView.setTag(holder);
		} else {
			// For a recycled row, the holder set at inflation gives the three views directly.
			holder = (VPViewHolder) convertView.getTag();
		}
		VocalismEntity info = pData.get(position);
		// The image path is relative and is joined to the fixed host prefix before loading.
		ImageLoader.getInstance().displayImage("http://www.booklending.example" + info.getVoiceImage(),holder.voice_image);
		holder.voice_content.setText(info.getVoiceContent()); 
		holder.voice_title.setText(info.getVoiceTitle());
		return convertView;
	}
	
	/**
	 * Holds the content, title and image views of one row.
	 */
	static class VPViewHolder {
		public TextView voice_content;
		public TextView voice_title;
		public ImageView voice_image;
	}
}
