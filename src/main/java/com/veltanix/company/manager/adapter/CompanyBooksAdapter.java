/*
 * Adapter over a caller-supplied list of CompanyBookEntity, read directly so that the caller's
 * notifyDataSetChanged shows its changes. getView picks one of two layouts per item. An item
 * flagged ifNoContent gets a fresh placeholder view; any other item gets a recycled book row held
 * in a ViewHolder, whose cover loads through the shared ImageLoader.
 */
package com.veltanix.company.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.company.manager.entity.CompanyBookEntity;

import java.util.List;

/**
 * Lists the books of a company library with cover, name, class and author, in the book row of
 * the borrow record details. A no-content entity renders one placeholder row.
 */
public class CompanyBooksAdapter extends BaseAdapter {
    private List<CompanyBookEntity> bookList;
    private LayoutInflater inflater;

    public CompanyBooksAdapter(Context context, List<CompanyBookEntity> bookList){
        // Stored as given, not copied; the list must not be null because getCount reads its size.
        this.bookList = bookList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return bookList.size();
    }

    @Override
    public Object getItem(int position) {
        return bookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, so ids change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CompanyBookEntity entity = bookList.get(position);

        if(entity.isIfNoContent()){
            // convertView is ignored and the placeholder is inflated each time; it gets no tag,
            // which the check below relies on.
            convertView = inflater.inflate(R.layout.workbench_item_novocalism, null);
            TextView content = (TextView)convertView.findViewById(R.id.workbench_item_novocalism_content);
            content.setText("暂无图书");
        }else {
            ViewHolder holder;
            // The placeholder carries no tag, so a recycled placeholder is inflated again as a book row.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.workbenchcompany_recordsdetailitem, null);
                holder = new ViewHolder();
                holder.cover = (ImageView)convertView.findViewById(R.id.workbenchcompany_recordcover);
                holder.name = (TextView)convertView.findViewById(R.id.workbenchcompany_bookname);
                holder.type = (TextView)convertView.findViewById(R.id.workbenchcompany_booktype);
                holder.auther = (TextView)convertView.findViewById(R.id.workbenchcompany_bookauthor);
                // The row's library and borrow time belong to borrow records, not to a book.
                convertView.findViewById(R.id.workbenchcompany_library).setVisibility(View.GONE);
                convertView.findViewById(R.id.workbenchcompany_time).setVisibility(View.GONE);
                // The tag marks the view as a book row, so it can be reused for the next book.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The entity's cover path is appended to a fixed host prefix, and ImageLoader fetches
            // the image asynchronously into the recycled view.
            ImageLoader.getInstance().displayImage("http://www.library.example" + entity.getBookCover(), holder.cover);
            holder.name.setText(entity.getBookName());
            holder.type.setText(entity.getBookClass());
            holder.auther.setText(entity.getBookAuthor());
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView cover;
        TextView name;
        TextView type;
        TextView auther;
    }
}
