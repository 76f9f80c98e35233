/*
 * Fills a list view with the books in one set of borrowing records, one row per entry of the
 * supplied list. As in the other record adapters, entries flagged as empty get a fresh placeholder
 * row. Other entries get a tagged detail row whose child views are cached in a ViewHolder for
 * reuse. Each detail row is bound to the book's cover, name, class, author, library and borrow
 * time.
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
import com.veltanix.company.manager.entity.CompanyRecordEntity;

import java.util.List;

public class CompanyBorrowRecordsDeatilAdapter extends BaseAdapter {
    /**
     * The caller's list, read directly by getCount and getView without copying.
     */
    private List<CompanyRecordEntity> bookList;
    private LayoutInflater inflater;

    public CompanyBorrowRecordsDeatilAdapter(Context context, List<CompanyRecordEntity> bookList){
        this.bookList = bookList;
        inflater = LayoutInflater.from(context);

    }
    @Override
    public int getCount() {
        return bookList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CompanyRecordEntity entity=bookList.get(position);

        // Placeholder rows are always freshly inflated and carry no tag.
        if(entity.isIfNoContent()){
            convertView=inflater.inflate(R.layout.workbench_item_novocalism,null);
            TextView content=(TextView)convertView.findViewById(R.id.workbench_item_novocalism_content);
            content.setText("暂无记录");
        }else {
            ViewHolder holder;
            // An untagged convertView is a placeholder row and cannot supply a ViewHolder, so it
            // is treated like a missing view and a detail row is inflated.
            if (convertView == null || convertView.getTag() == null) {

                convertView = inflater.inflate(R.layout.workbenchcompany_recordsdetailitem, null);
                holder = new ViewHolder();

                // This id has the same name as the cover id used in the summary adapter, but it is
                // looked up in a different layout here and cast to a plain ImageView.
                holder.cover=(ImageView)convertView.findViewById(R.id.workbenchcompany_recordcover);
                holder.name=(TextView)convertView.findViewById(R.id.workbenchcompany_bookname);
                holder.type=(TextView)convertView.findViewById(R.id.workbenchcompany_booktype);
                holder.time=(TextView)convertView.findViewById(R.id.workbenchcompany_time);
                holder.auther=(TextView)convertView.findViewById(R.id.workbenchcompany_bookauthor);
                holder.library=(TextView)convertView.findViewById(R.id.workbenchcompany_library);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The cover path is joined to a fixed server prefix, and ImageLoader loads the result
            // asynchronously into the cover.
            ImageLoader.getInstance().displayImage("http://www.library.example" + entity.getBookCover(), holder.cover);
            holder.name.setText(entity.getBookName());
            // The library name is wrapped between a fixed label and a fixed suffix, so a name like
            // "A" shows as label, then A, then suffix.
            holder.library.setText("所在馆："+entity.getInLibraryName()+"企业馆");
            holder.type.setText(entity.getBookClass());
            holder.auther.setText(entity.getBookAuthor());
            // The borrow time is shown in full after its label; unlike the summary adapter, it is
            // not cut down to a date.
            holder.time.setText("借阅时间："+entity.getBorrowTime());
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView cover;
        TextView name;
        TextView type;
        TextView time;
        TextView auther;
        TextView library;

    }
}
