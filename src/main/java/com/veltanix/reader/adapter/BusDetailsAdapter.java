/*
 * Lists the comments of a bus route's BusBean items in route_details_item rows, sharing
 * RouteDetailsAdapter's Holder and layout with the distance column hidden. Type 1 items are drawn
 * in gray and all others in black.
 */
package com.veltanix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.entity.BusBean;

import java.util.ArrayList;

/**
 * 公交路线详情：换乘提示（type 1，灰字）和乘车说明（type 2，黑字）依次排列
 */
public class BusDetailsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BusBean> list;

	public BusDetailsAdapter(Context context, ArrayList<BusBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RouteDetailsAdapter.Holder holder;
		// Rows are inflated once and their views kept in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			holder = new RouteDetailsAdapter.Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.route_details_item, null);
			holder.route_num_text = (TextView) convertView.findViewById(R.id.route_num_text);
			holder.route_content_text = (TextView) convertView.findViewById(R.id.route_content_text);
			holder.route_distance_text = (TextView) convertView.findViewById(R.id.route_distance_text);
			convertView.setTag(holder);
		} else {
			holder = (RouteDetailsAdapter.Holder) convertView.getTag();
		}
		BusBean bean = list.get(position);
		// The int sum is computed before the string join, so position 0 shows "1", not "01".
		holder.route_num_text.setText(position + 1 + "");
		holder.route_content_text.setText(bean.getComment());
		// The color is set on every bind because a recycled row keeps the color of the item it
		// showed before.
		holder.route_content_text.setTextColor(context.getResources().getColor(
				bean.getType() == 1 ? R.color.gray_text : R.color.black));
		// Hidden on every bind, since this adapter has no distances to show.
		holder.route_distance_text.setVisibility(View.GONE);
		return convertView;
	}
}
