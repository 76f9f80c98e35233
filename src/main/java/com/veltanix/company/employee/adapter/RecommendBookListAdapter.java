/*
 * Shows recommended-book groups, one row per RecommendBookGroup, each with a title, a book count
 * and up to three book previews. getView parses the group's bookInfo JSON string into
 * RecommendBookDetail objects with fastjson. It fills as many of the three preview slots as there
 * are parsed entries and hides the rest. Each filled slot gets a MyListen click handler carrying
 * that book's recommend id, which opens QiyeRecBookDetail with the id as an extra, using the
 * context kept from the constructor.
 */
package com.veltanix.company.employee.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.company.employee.activity.QiyeRecBookDetail;
import com.veltanix.company.manager.entity.RecommendBookDetail;
import com.veltanix.company.manager.entity.RecommendBookGroup;

import java.util.List;

public class RecommendBookListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<RecommendBookGroup> mDatas;
	/**
	 * Used to start the detail activity from a click; no new-task flag is added, so it should be
	 * an Activity context.
	 */
	private Context context;

	public RecommendBookListAdapter(Context context,
			List<RecommendBookGroup> arrayList) {
		inflater = LayoutInflater.from(context);
		this.mDatas = arrayList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns no item; getView reads group data straight from mDatas.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.workbenchcompany_recommendbooklistitem, null);
			holder.groupName = (TextView) convertView
					.findViewById(R.id.workbenchcompany_recommendbookgroup);
			holder.bookCount = (TextView) convertView
					.findViewById(R.id.workbenchcompany_recommendbookcount);
			holder.bookName1 = (TextView) convertView
			.findViewById(R.id.textview1);
			holder.bookName2 = (TextView) convertView
			.findViewById(R.id.textview2);
			holder.bookName3 = (TextView) convertView
			.findViewById(R.id.textview3);
			holder.bookCover1 = (ImageView) convertView
			.findViewById(R.id.imageview1);
			holder.bookCover2 = (ImageView) convertView
			.findViewById(R.id.imageview2);
			holder.bookCover3 = (ImageView) convertView
			.findViewById(R.id.imageview3);
			holder.relative1 = (RelativeLayout) convertView
			.findViewById(R.id.relative1);
			holder.relative2 = (RelativeLayout) convertView
			.findViewById(R.id.relative2);
			holder.relative3 = (RelativeLayout) convertView
			.findViewById(R.id.relative3);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		
		RecommendBookGroup entity = mDatas.get(position);

		holder.groupName.setText(entity.getBookClassName()+"推荐");
		// The count shown comes from the group's count field, not from the number of parsed
		// previews, so a group may show 12 books with only three previews.
		holder.bookCount.setText("共"+entity.getCount()+"本");
		// The JSON is parsed again on every bind, including each time a recycled row scrolls back
		// into view.
		List<RecommendBookDetail> recommendBookDetailsList = JSON.parseArray(entity.getBookInfo(), RecommendBookDetail.class);
		// With zero entries all three slots are hidden with INVISIBLE, which keeps their space so
		// group rows keep the same layout.
		if (recommendBookDetailsList.size()==0) {
			holder.relative1.setVisibility(View.INVISIBLE);
			holder.relative2.setVisibility(View.INVISIBLE);
			holder.relative3.setVisibility(View.INVISIBLE);
		} else if (recommendBookDetailsList.size()==1) {
			holder.relative1.setOnClickListener(new MyListen(recommendBookDetailsList.get(0).getRecommendId()));
			holder.bookName1.setText(recommendBookDetailsList.get(0).getBookName());
			ImageLoader.getInstance().displayImage("http://www.booklib.example"+recommendBookDetailsList.get(0).getBook_ImgPath(), holder.bookCover1);
			holder.relative1.setVisibility(View.VISIBLE);
			holder.relative2.setVisibility(View.INVISIBLE);
			holder.relative3.setVisibility(View.INVISIBLE);
		}else if (recommendBookDetailsList.size()==2) {
			holder.relative1.setOnClickListener(new MyListen(recommendBookDetailsList.get(0).getRecommendId()));
			holder.relative2.setOnClickListener(new MyListen(recommendBookDetailsList.get(1).getRecommendId()));
			
			holder.bookName1.setText(recommendBookDetailsList.get(0).getBookName());
			holder.bookName2.setText(recommendBookDetailsList.get(1).getBookName());
			ImageLoader.getInstance().displayImage("http://www.booklib.example"+recommendBookDetailsList.get(0).getBook_ImgPath(), holder.bookCover1);
			ImageLoader.getInstance().displayImage("http://www.booklib.example"+recommendBookDetailsList.get(1).getBook_ImgPath(), holder.bookCover2);
			holder.relative1.setVisibility(View.VISIBLE);
			holder.relative2.setVisibility(View.VISIBLE);
			holder.relative3.setVisibility(View.INVISIBLE);
		}else {
			holder.relative1.setOnClickListener(new MyListen(recommendBookDetailsList.get(0).getRecommendId()));
			holder.relative2.setOnClickListener(new MyListen(recommendBookDetailsList.get(1).getRecommendId()));
			holder.relative3.setOnClickListener(new MyListen(recommendBookDetailsList.get(2).getRecommendId()));
			holder.bookName1.setText(recommendBookDetailsList.get(0).getBookName());
			holder.bookName2.setText(recommendBookDetailsList.get(1).getBookName());
			holder.bookName3.setText(recommendBookDetailsList.get(2).getBookName());
			ImageLoader.getInstance().displayImage("http://www.booklib.example"+recommendBookDetailsList.get(0).getBook_ImgPath(), holder.bookCover1);
			ImageLoader.getInstance().displayImage("http://www.booklib.example"+recommendBookDetailsList.get(1).getBook_ImgPath(), holder.bookCover2);
			ImageLoader.getInstance().displayImage("http://www.booklib.example"+recommendBookDetailsList.get(2).getBook_ImgPath(), holder.bookCover3);
			holder.relative1.setVisibility(View.VISIBLE);
			holder.relative2.setVisibility(View.VISIBLE);
			holder.relative3.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches the eleven child views of a row: two header texts and, for each of the three slots, a
	 * container, a name and a cover.
	 */
	static class ViewHolder {
		TextView groupName;
		TextView bookCount;
		TextView bookName1;
		TextView bookName2;
		TextView bookName3;
		ImageView bookCover1;
		ImageView bookCover2;
		ImageView bookCover3;
		RelativeLayout relative1;
		RelativeLayout relative2;
		RelativeLayout relative3;
	}

	/**
	 * Click handler for one preview slot; each bind creates a fresh one holding the recommend id
	 * captured at that time, replacing that slot's earlier listener.
	 */
	class MyListen implements View.OnClickListener {
		String RecommendId;
		MyListen(String RecommendId){
			this.RecommendId = RecommendId;
		}
		@Override
		public void onClick(View v) {
			// The id travels under the extra key "RecommendId", so a reader of this intent has to
			// use that exact key.
			Intent intent = new Intent(context,QiyeRecBookDetail.class);
			intent.putExtra("RecommendId",RecommendId);
			context.startActivity(intent);
		}

	}

}
