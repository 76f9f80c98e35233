/*
 * Binds a list of QiyeLibInfo library records to list rows, one row per entry. getView reuses
 * recycled rows through a holder stored as the row's tag. Each row loads the library logo
 * asynchronously from a fixed server prefix plus the record's logo path, then fills in the name,
 * book count, area and type, with defaults where the count or area is missing. The adapter keeps
 * the caller's list itself, so changes to that list show once the caller notifies the adapter.
 */
package com.veltanix.company.employee.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.entity.QiyeLibInfo;

import java.util.List;

public class ChooseLibAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<QiyeLibInfo> mData;

    /**
     * Keeps the given list by reference; getCount calls size on it, so it must not be null.
     */
    public ChooseLibAdapter(Context context, List<QiyeLibInfo> data) {
        mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item object, so code that needs a record has to read it from the list passed
        // to the constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FBLibViewHolder holder = null;
        if (convertView == null) {
            holder = new FBLibViewHolder();
            // Inflated without a parent, so layout parameters on the item layout's root are not
            // applied.
            convertView = mInflater.inflate(R.layout.choose_lib_item, null);
            holder.choose_lib_cover = (ImageView) convertView
                    .findViewById(R.id.choose_lib_cover);
            holder.choose_lib_name = (TextView) convertView
                    .findViewById(R.id.choose_lib_name);
            holder.choose_lib_collect_book = (TextView) convertView
                    .findViewById(R.id.choose_lib_collect_book);
            holder.choose_lib_area = (TextView) convertView
                    .findViewById(R.id.choose_lib_area);
            holder.choose_lib_type = (TextView) convertView
                    .findViewById(R.id.choose_lib_type);
            convertView.setTag(holder);
        } else {
            holder = (FBLibViewHolder) convertView.getTag();
        }
        QiyeLibInfo info = mData.get(position);
        String localImageUrl = info.getLibraryLogo();
        String imageUrl = "http://www.booklib.example" + localImageUrl;
        ImageLoader.getInstance().displayImage(imageUrl, holder.choose_lib_cover);
        holder.choose_lib_name.setText(info.getLibraryName());
        // TextUtils.isEmpty is true for both null and an empty string, so either one shows a count
        // of 0 instead of a blank cell.
        if (TextUtils.isEmpty(info.getTotalNumberOfBooks())) {
            holder.choose_lib_collect_book.setText("0");
        } else {
            holder.choose_lib_collect_book.setText(info.getTotalNumberOfBooks());
        }
        // A null or empty area tag falls back to a fixed placeholder text.
        if (TextUtils.isEmpty(info.getAreaTag())) {
            holder.choose_lib_area.setText("未知");
        } else {
            holder.choose_lib_area.setText(info.getAreaTag());
        }
        holder.choose_lib_type.setText(info.getType());
        return convertView;
    }

    static class FBLibViewHolder {
        ImageView choose_lib_cover;
        TextView choose_lib_name;
        TextView choose_lib_collect_book;
        TextView choose_lib_area;
        TextView choose_lib_type;
    }


}
