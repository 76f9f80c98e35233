/*
 * Binds favourite books to rows that show the cover, name, author and category. Covers load
 * asynchronously through Universal Image Loader from a fixed host prefix joined to each book's
 * cover path, while the text fields are set directly. A row's child views are looked up only when
 * it is first inflated and are then kept in a holder in the view tag.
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
import com.veltanix.entity.FavoriteBookInfo;

import java.util.List;

/**
 * 收藏图书适配器
 * 
 */
public class FavoriteBookAdapter extends BaseAdapter {	
	private LayoutInflater mInflater;
	private List<FavoriteBookInfo> pData;
	
	public FavoriteBookAdapter(Context context, List<FavoriteBookInfo> mData) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pData = mData;
	}

	@Override
	public int getCount() {
		// The row count is the size of the list given at construction, which must not be null.
		return pData.size();
	}

	@Override
	public Object getItem(int position) {
		return pData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FavoriteBookViewHolder holder;
		if (convertView == null) {
			holder = new FavoriteBookViewHolder();
			convertView = mInflater.inflate(R.layout.favorite_book_item,null);
			holder.favorite_book_cover = (ImageView) convertView
					.findViewById(R.id.favorite_book_cover);
			holder.favorite_book_name = (TextView) convertView
					.findViewById(R.id.favorite_book_name);
			holder.favorite_book_auth = (TextView) convertView
					.findViewById(R.id.favorite_book_auth);
			holder.favorite_book_type = (TextView) convertView
					.findViewById(R.id.favorite_book_type);
			convertView.setTag(holder);
		} else {
			// For a reused row the holder comes from the tag, so only the binding below runs.
			holder = (FavoriteBookViewHolder) convertView.getTag();
		}
		FavoriteBookInfo info = pData.get(position);
		// The loader sets the image on this row's view once the download finishes, so the row can
		// show before its cover arrives.
		ImageLoader.getInstance().displayImage("http://www.booklending.example" + info.getBookCover(),holder.favorite_book_cover);//书籍封面
		holder.favorite_book_name.setText(info.getBookName()); //书籍名称
		holder.favorite_book_auth.setText(info.getBookAuthor());	//作者
		holder.favorite_book_type.setText(info.getBookClass());	//类型
		return convertView;
	}
	
	/**
	 * Static holder for the four child views of one row.
	 */
	static class FavoriteBookViewHolder {
		ImageView favorite_book_cover;	//图书封面照片
		TextView favorite_book_name;
		TextView favorite_book_auth;
		TextView favorite_book_type;
	}
}
