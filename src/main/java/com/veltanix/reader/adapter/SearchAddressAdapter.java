package com.veltanix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.MKPoiInfo;
import com.green.tomato.R;

import java.util.ArrayList;

/**
 * Places found by an address search: name and address of each point.
 */
public class SearchAddressAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MKPoiInfo> list;

	/**
	 * The list is not given here. Until setList is called, getCount returns 0.
	 */
	public SearchAddressAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Replaces the list by reference. The caller must call notifyDataSetChanged afterwards.
	 */
	public void setList(ArrayList<MKPoiInfo> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.search_address_item, null);
			holder.address_name_text = (TextView) convertView.findViewById(R.id.address_name_text);
			holder.address_detail_text = (TextView) convertView.findViewById(R.id.address_detail_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MKPoiInfo poi = list.get(position);
		holder.address_name_text.setText(poi.name);
		holder.address_detail_text.setText(poi.address);
		return convertView;
	}

	class Holder {
		TextView address_name_text;
		TextView address_detail_text;
	}
}
