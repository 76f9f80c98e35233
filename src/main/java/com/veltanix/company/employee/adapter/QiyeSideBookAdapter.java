/*
 * Lists nearby books from BookInfo records, each with a cover, a name and, when BaseApp.isLocation
 * is set, a distance line. Rows are recycled through a holder kept as the view tag. Each bind
 * loads the cover asynchronously from a fixed server prefix plus the record's cover path, then
 * shows or hides the distance according to the location flag, which is read fresh on every call.
 */
package com.veltanix.company.employee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.entity.BookInfo;

import java.util.List;

public class QiyeSideBookAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<BookInfo> mData;

    public QiyeSideBookAdapter(Context context, List<BookInfo> data) {
        mInflater = LayoutInflater.from(context);
        // The list is kept by reference and getItem indexes straight into it, so positions must
        // lie within its current size.
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public BookInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.side_book_item, null);
            holder.side_book_cover = (ImageView) convertView
                    .findViewById(R.id.side_book_cover);
            holder.side_book_name = (TextView) convertView
                    .findViewById(R.id.side_book_name);
            holder.side_book_distance = (TextView) convertView
                    .findViewById(R.id.side_book_distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BookInfo info = getItem(position);
        String imageUrl = "http://www.booklib.example" + info.getBookCover();
        // Setting the tag on the image view leaves the row's own tag free for the holder.
        holder.side_book_cover.setTag(imageUrl);
        ImageLoader.getInstance().displayImage(imageUrl, holder.side_book_cover);
        holder.side_book_name.setText(info.getBookName());
        if (BaseApp.isLocation) {
            // The distance comes from the book's latitude and longitude through
            // Common.DistanceOfTwoPoints; it is made a string and formatted by
            // Common.distanceTransform before the fixed label is put in front.
            String distance = String.valueOf(Common.DistanceOfTwoPoints(info.getLatitude(), info.getLongitude()));
            holder.side_book_distance.setVisibility(View.VISIBLE);
            holder.side_book_distance.setText("离你：" + Common.distanceTransform(distance));
        } else {
            holder.side_book_distance.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView side_book_cover;
        TextView side_book_name;
        TextView side_book_distance;
    }
}
