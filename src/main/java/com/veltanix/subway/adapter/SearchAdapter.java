/*
 * Shows subway search history strings, one per row; a trailing empty entry is shown as the
 * clear-history row.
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

/** 地铁站点搜索历史，一行一条；末尾的空项显示“清空历史记录”（点击它清空历史）
 */
public class SearchAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> list;

    /**
     * The list must not be null, because getCount reads its size without a check.
     */
    public SearchAdapter(Context context, List<String> list) {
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
        TextView text;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_subwaysearch, null);
            text = (TextView) convertView.findViewById(R.id.subway_searchtext);
            convertView.setTag(text);
        } else {
            text = (TextView) convertView.getTag();
        }
        // Only the last entry counts, and only if it is empty. For ["A", "B", ""], row 3 shows
        // 清空历史记录, while an empty entry anywhere else shows as a blank row.
        if (position == list.size() - 1 && list.get(position).length() == 0) {
            text.setText("清空历史记录");
        } else {
            text.setText(list.get(position));
        }
        return convertView;
    }
}
