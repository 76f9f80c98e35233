/*
 * Backs the city picker list: getCount and getItem read straight from the list it was given, and
 * getView fills one row per city name, reusing recycled rows.
 */
package com.veltanix.subway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.green.tomato.R;

import java.util.List;

/** 地铁图书馆选择城市弹框的列表，一行一个城市
 */
public class SelectCityAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so after a caller changes it, notifyDataSetChanged is needed
     * for the list to redraw.
     */
    private List<String> list;

    public SelectCityAdapter(Context context, List<String> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
        TextView city;
        // A new row is inflated once and keeps its TextView as the view's tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_subwayselectcity, null);
            city = (TextView) convertView.findViewById(R.id.subway_cityname);
            convertView.setTag(city);
        } else {
            city = (TextView) convertView.getTag();
        }
        city.setText(list.get(position));
        return convertView;
    }
}
