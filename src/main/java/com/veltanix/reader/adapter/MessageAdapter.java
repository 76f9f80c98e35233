/*
 * Binds message records to rows that show the title, content and post time, with an unread marker
 * driven by the record's status string. Row views are inflated once and cached in a holder on the
 * tag. The list given to the constructor supplies both the row count and each row's data.
 */
package com.veltanix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.entity.MessageInfo;

import java.util.List;

public class MessageAdapter extends BaseAdapter {	
	private LayoutInflater mInflater;
	private List<MessageInfo> pData;
	
	public MessageAdapter(Context context, List<MessageInfo> mData) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pData = mData;
	}

	@Override
	public int getCount() {
		// The row count is the size of the constructor's list, which must not be null.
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder holder;
		if (convertView == null) {
			holder = new MessageViewHolder();
			convertView = mInflater.inflate(R.layout.message_item_layout,null);
			holder.unread_textview = (TextView) convertView
					.findViewById(R.id.unread_textview);
			holder.theme_content_text = (TextView) convertView
					.findViewById(R.id.theme_content_text);
			holder.content_text = (TextView) convertView
					.findViewById(R.id.content_text);
			holder.creat_time_text = (TextView) convertView
					.findViewById(R.id.creat_time_text);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}
		MessageInfo info = pData.get(position);
		// Status "1" makes the marker invisible but keeps its space, so the row layout does not
		// shift; status "0" shows it.
		if(info.getStatue().equals("1")) {
			holder.unread_textview.setVisibility(View.INVISIBLE);
		} else if(info.getStatue().equals("0")) {
			holder.unread_textview.setVisibility(View.VISIBLE);
		}
		// Title, body and post date are copied as given, without formatting.
		holder.theme_content_text.setText(info.getMeTitle()); 
		holder.content_text.setText(info.getMessageCt());
		holder.creat_time_text.setText(info.getPostDate());
		return convertView;
	}
	
	/**
	 * Caches the row's four text views; the marker field is shown or hidden according to the
	 * status.
	 */
	static class MessageViewHolder {
		TextView unread_textview;	//未读窗口
		TextView theme_content_text;	//消息主题
		TextView content_text;	//消息内容
		TextView creat_time_text;	//消息时间
	}
}
