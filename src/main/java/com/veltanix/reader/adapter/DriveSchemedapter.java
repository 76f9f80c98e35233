package com.veltanix.reader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.MKRoute;
import com.green.tomato.R;

import java.util.ArrayList;

/**
 * 驾车方案列表：每行一条路线，显示序号、说明、总距离和用时
 */
public class DriveSchemedapter extends BaseAdapter {
	private Context context;
	private ArrayList<MKRoute> list;

	/** Whether rows show the walking icon; set by WalkingAdapter */
	protected boolean walk = false;

	/**
	 * The list is not given here. Until setList is called, getCount returns 0.
	 */
	public DriveSchemedapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Replaces the list by reference. The caller must call notifyDataSetChanged afterwards.
	 */
	public void setList(ArrayList<MKRoute> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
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
		MKRoute route = list.get(position);
		// Route numbers start at 1
		holder.road_num_text.setText(position + 1 + "");
		holder.walk_icon_img.setVisibility(walk ? View.VISIBLE : View.GONE);
		// The route's tip, or else its first step
		String text = route.getTip();
		if (TextUtils.isEmpty(text) && route.getNumSteps() > 0) {
			text = route.getStep(0).getContent();
		}
		holder.book_name_text.setText(text);
		holder.ditance_text.setText(distanceText(route.getDistance()));
		holder.time_text.setText(timeText(route.getTime()));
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
	 * Metres under 1000, else kilometres with one decimal: 850 gives "850米", 2350 gives "2.4公里".
	 */
	static String distanceText(int distance) {
		if (distance >= 1000) {
			return String.format("%.1f公里", distance / 1000.0);
		}
		return distance + "米";
	}

	/**
	 * Seconds as whole minutes (at least 1), with hours from 60 minutes: 125 gives "约3分钟",
	 * 3725 gives "约1小时3分钟".
	 */
	static String timeText(int seconds) {
		int minutes = Math.max(1, (seconds + 59) / 60);
		if (minutes < 60) {
			return "约" + minutes + "分钟";
		}
		return "约" + minutes / 60 + "小时" + minutes % 60 + "分钟";
	}
}
