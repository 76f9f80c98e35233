/*
 * Shows a list of keyword strings, one per row, in search_pop_item_layout.
 */
package com.veltanix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.green.tomato.R;

import java.util.List;

/**
 * Popular search keywords, one per row.
 */
public class SearchPopKeyWorkAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public SearchPopKeyWorkAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textview;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_pop_item_layout, null);
			textview = (TextView) convertView.findViewById(R.id.pop_keyword_text);
			// The tag holds the TextView itself rather than a holder object, since each row has
			// only one view to fill.
			convertView.setTag(textview);
		} else {
			textview = (TextView) convertView.getTag();
		}
		// Set on every bind, so a recycled row never keeps an old keyword.
		textview.setText(list.get(position));
		return convertView;
	}
}
