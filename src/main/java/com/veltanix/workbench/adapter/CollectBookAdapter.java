/*
 * Feeds a book list: each row shows a cover loaded asynchronously by the shared ImageLoader, plus
 * the name, author and class text of the CollectBookEntity at that position. A ViewHolder keeps
 * each row's views for reuse.
 */
package com.veltanix.workbench.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.workbench.entity.CollectBookEntity;

import java.util.List;

/**
 * 驿站藏书列表adapter：封面、书名、作者、分类
 */
public class CollectBookAdapter extends BaseAdapter {

	/**
	 * The adapter reads this list directly; after it changes, notifyDataSetChanged refreshes the
	 * rows.
	 */
	private List<CollectBookEntity> mDatas;
	private LayoutInflater mInflater;

	public CollectBookAdapter(Context context, List<CollectBookEntity> mDatas) {
		this.mDatas = mDatas;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public CollectBookEntity getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row looks up its views; recycled rows reuse the ViewHolder stored as the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_collect_book, null);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.collect_book_cover);
			holder.name = (TextView) convertView.findViewById(R.id.collect_book_name);
			holder.author = (TextView) convertView.findViewById(R.id.collect_book_author);
			holder.type = (TextView) convertView.findViewById(R.id.collect_book_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each call because a recycled row still holds the previous book's
		// content.
		CollectBookEntity entity = mDatas.get(position);
		// The cover is a path on the image host.
		ImageLoader.getInstance().displayImage("http://www.library.example" + entity.getBookCover(), holder.cover);
		holder.name.setText(entity.getBookName());
		holder.author.setText(entity.getBookAuthor());
		holder.type.setText(entity.getBookClass());
		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter.
	 */
	static class ViewHolder {
		ImageView cover;
		TextView name, author, type;
	}
}
