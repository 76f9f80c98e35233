/*
 * Shows each MKStep of a driving or walking route as a row with a number, a description and a
 * distance, formatting the distance with DriveSchemedapter.distanceText. Its Holder is also used
 * by BusDetailsAdapter, which fills the same layout.
 */
package com.veltanix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.MKStep;
import com.green.tomato.R;

import java.util.ArrayList;

/**
 * 驾车/步行路线详情：每行一步，显示序号、说明和这一步的距离
 */
public class RouteDetailsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MKStep> list;

	/**
	 * Holds the caller's list, so steps added to it show after notifyDataSetChanged.
	 */
	public RouteDetailsAdapter(Context context, ArrayList<MKStep> list) {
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
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.route_details_item, null);
			holder.route_num_text = (TextView) convertView.findViewById(R.id.route_num_text);
			holder.route_content_text = (TextView) convertView.findViewById(R.id.route_content_text);
			holder.route_distance_text = (TextView) convertView.findViewById(R.id.route_distance_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MKStep step = list.get(position);
		// Steps are numbered from 1, so position 0 shows "1".
		holder.route_num_text.setText(position + 1 + "");
		holder.route_content_text.setText(step.getContent());
		// Made visible on each bind, because BusDetailsAdapter hides this column when it fills the
		// shared layout.
		holder.route_distance_text.setVisibility(View.VISIBLE);
		// For example, 1500 m shows "1.5公里" and 300 m shows "300米".
		holder.route_distance_text.setText(DriveSchemedapter.distanceText(step.getDistance()));
		return convertView;
	}

	/**
	 * Static and package-visible, so BusDetailsAdapter can create and read the same holder.
	 */
	static class Holder {
		TextView route_num_text;
		TextView route_content_text;
		TextView route_distance_text;
	}
}
