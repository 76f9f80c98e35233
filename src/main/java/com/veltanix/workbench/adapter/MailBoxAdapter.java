/*
 * Shows MailBoxEntity messages as rows with title, post date, content and a read marker, or a
 * placeholder row when an entity is flagged as having no content. Message rows cache their views
 * in a ViewHolder tag, while placeholder rows are inflated fresh with no tag. That missing tag is
 * how getView tells the two kinds apart when a row is recycled.
 */
package com.veltanix.workbench.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.workbench.entity.MailBoxEntity;

import java.util.List;

public class MailBoxAdapter extends BaseAdapter{

	private List<MailBoxEntity> mDatas;
	private LayoutInflater mInflater;
	
	public MailBoxAdapter(Context context,List<MailBoxEntity> mDatas){
		this.mDatas = mDatas;
		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the list cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		MailBoxEntity inLibNewAndBookEntity = mDatas.get(position);
		// A placeholder entity ignores convertView and always inflates a new view.
		if (inLibNewAndBookEntity.isIfNoContent()) {
			convertView = mInflater.inflate(R.layout.workbench_item_novocalism, null);
			TextView noContent = (TextView) convertView.findViewById(R.id.workbench_item_novocalism_content);
			noContent.setText("暂无信息");
		} else {
			// The "no content" view carries no holder tag, so it cannot be reused here
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.message_item_layout, null);
				viewHolder.content = (TextView) convertView.findViewById(R.id.content_text);
				viewHolder.title = (TextView) convertView.findViewById(R.id.theme_content_text);
				viewHolder.date = (TextView) convertView.findViewById(R.id.creat_time_text);
				viewHolder.isRead = (TextView) convertView.findViewById(R.id.unread_textview);
				convertView.setTag(viewHolder);
			}
			// The marker is hidden for the read state string and shown for the unread one.
			if (inLibNewAndBookEntity.getIsReadState().equals("已读")) {
				viewHolder.isRead.setVisibility(View.INVISIBLE);
			} else if (inLibNewAndBookEntity.getIsReadState().equals("未读")) {
				viewHolder.isRead.setVisibility(View.VISIBLE);
			}
			viewHolder.title.setText(inLibNewAndBookEntity.getMessageTitle());
			viewHolder.date.setText(inLibNewAndBookEntity.getPostDate());
			viewHolder.content.setText(inLibNewAndBookEntity.getMessageContent());
		}
		// Returns either the placeholder view or the bound message row.
		return convertView;
	}

	static class ViewHolder {
		TextView title,content,date,isRead;
	}
}
