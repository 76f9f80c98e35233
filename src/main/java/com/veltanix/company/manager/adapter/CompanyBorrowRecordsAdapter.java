/*
 * Fills a list view with per-user borrowing summaries from a company library, one row per record
 * in the supplied list. An entry flagged as having no content is shown as a freshly inflated
 * placeholder row. Other entries use a tagged summary row whose child views are cached in a
 * ViewHolder for reuse. Each summary row shows an avatar, the name, the card id, the last borrow
 * date and the borrow count.
 */
package com.veltanix.company.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.company.manager.entity.CompanyRecordEntity;

import java.util.List;

import org.taptwo.android.widget.CircularImage;

public class CompanyBorrowRecordsAdapter extends BaseAdapter {
    /**
     * Owned by the caller and read on every getCount and getView call.
     */
    private List<CompanyRecordEntity> bookList;
    private LayoutInflater inflater;

    public CompanyBorrowRecordsAdapter(Context context, List<CompanyRecordEntity> bookList){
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

        // The placeholder row is rebuilt each time and left untagged, which the reuse check below
        // depends on.
        if(entity.isIfNoContent()){
            convertView=inflater.inflate(R.layout.workbench_item_novocalism,null);
            TextView content=(TextView)convertView.findViewById(R.id.workbench_item_novocalism_content);
            content.setText("暂无记录");
        }else {
            ViewHolder holder;
            // A null tag means convertView is a placeholder row, so a summary row is inflated
            // instead of reusing it.
            if (convertView == null || convertView.getTag() == null) {

                convertView = inflater.inflate(R.layout.workbenchcompany_borrowingrecords, null);
                holder = new ViewHolder();

                // The cover is cast to CircularImage here and in the holder, so this id must refer
                // to that view class in the layout.
                holder.cover=(CircularImage)convertView.findViewById(R.id.workbenchcompany_recordcover);
                holder.name=(TextView)convertView.findViewById(R.id.workbenchcompany_recordname);
                holder.id=(TextView)convertView.findViewById(R.id.workbenchcompany_recordid);
                holder.time=(TextView)convertView.findViewById(R.id.workbenchcompany_recordtime);
                holder.count=(TextView)convertView.findViewById(R.id.workbenchcompany_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The avatar path is appended to a fixed server prefix before ImageLoader loads it
            // into the view.
            ImageLoader.getInstance().displayImage("http://www.library.example" + entity.getUserFace(), holder.cover);
            // The two names are joined with nothing between them, so "ab" and "cd" display as
            // "abcd".
            holder.name.setText(entity.getUserName()+entity.getRealName());
            holder.id.setText(entity.getCardId());
            // Only the first ten characters of the last-borrow time are kept, so that value must
            // be at least ten characters long or substring throws.
            holder.time.setText("最后一次借书：" + entity.getLastBorrowTime().substring(0,10));
            // The count is followed by a fixed unit suffix, so a count of 3 shows as 3 and then
            // the suffix.
            holder.count.setText(entity.getBorrowCount()+"本");
        }
        return convertView;
    }

    static class ViewHolder {
        CircularImage cover;
        TextView name;
        TextView id;
        TextView time;
        TextView count;

    }
}
