/*
 * Shows transit route plans from the Baidu map search SDK as numbered rows. The owner hands the
 * plans over through setList after construction, and until then the adapter reports no rows. For
 * each row, getView numbers it from one, shows the plan's text with underscores turned into
 * hyphens, and sums the distances of the plan's routes into a metre or kilometre label. It also
 * formats the plan's time in seconds with secToTime, which pads each part through unitFormat.
 */
package com.veltanix.reader.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.green.tomato.R;

import java.util.ArrayList;

public class BusLineAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MKTransitRoutePlan> list;

	public BusLineAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setList(ArrayList<MKTransitRoutePlan> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached to a list view before
		// setList is called.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.road_item_layout, null);
			holder.road_num_text = (TextView) convertView.findViewById(R.id.road_num_text);
			holder.time_text = (TextView) convertView.findViewById(R.id.time_text);
			holder.ditance_text = (TextView) convertView.findViewById(R.id.ditance_text);
			holder.walk_icon_img = (ImageView) convertView.findViewById(R.id.walk_icon_img);
			holder.book_name_text = (TextView) convertView.findViewById(R.id.book_name_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Positions start at zero, so the shown number is the position plus one.
		holder.road_num_text.setText(position + 1 + "");
		MKTransitRoutePlan bean = list.get(position);
		String s = bean.getContent().replaceAll("_", "-");
		holder.book_name_text.setText(s);
		Log.e("","bean = "+bean.getContent());
		// Total in metres over every route of the plan; for example routes of 800 and 450 give
		// 1250.
		int totalDistance = 0;
		for(int i = 0; i < bean.getNumRoute(); i++){
			MKRoute r = bean.getRoute(i);
			totalDistance += r.getDistance();
		}
		// From 1000 up the total is divided as a double, so 1250 shows as "1.25公里"; below that it
		// stays in whole metres, such as "800米".
		if(totalDistance>=1000){
			holder.ditance_text.setText((double) totalDistance/1000 + "公里");
		}else{
			holder.ditance_text.setText(totalDistance + "米");
		}
		holder.time_text.setText(secToTime(bean.getTime()));
		return convertView;
	}

	class Holder {
		TextView road_num_text;
		TextView time_text;
		TextView ditance_text;
		ImageView walk_icon_img;
		TextView book_name_text;
	}

	/**
	 * Turns a duration in seconds into "mm:ss" under an hour and "hh:mm:ss" from an hour up. Zero
	 * or negative input gives "00:00", and 100 hours or more is capped at "99:59:59". For example,
	 * 3725 gives 62 minutes, so hour 1, minute 2 and second 3725 - 3600 - 120 = 5, which yields
	 * "01:02:05".
	 */
	public String secToTime(int time) {
		String timeStr = null;
		int hour = 0;
		int minute = 0;
		int second = 0;
		if (time <= 0) {
			return "00:00";
		} else {
			minute = time / 60;
			if (minute < 60) {
				second = time % 60;
				timeStr = unitFormat(minute) + ":" + unitFormat(second);
			} else {
				hour = minute / 60;
				if (hour > 99) {
					return "99:59:59";
				}
				minute = minute % 60;
				second = time - hour * 3600 - minute * 60;
				timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":"+ unitFormat(second);
			}
		}
		return timeStr;
	}

	/**
	 * Pads 0 to 9 with a leading zero, so 7 becomes "07"; negative values and values of 10 or more
	 * are printed unchanged.
	 */
	public String unitFormat(int i) {
		String retStr = null;
		if (i >= 0 && i < 10) {
			retStr = "0" + Integer.toString(i);
		} else {
			retStr = "" + i;
		}
		return retStr;
	}
}
