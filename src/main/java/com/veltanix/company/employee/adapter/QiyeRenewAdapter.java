/*
 * Shows renewable borrow records in a list, with a selection checkbox on each row. Each list entry
 * is a map whose "myRenew" key holds a MyRenewInfo and whose "check" key holds that row's Boolean
 * selection. getView reads the record to fill the row and keeps the selection in the map itself,
 * so whoever owns the list can read the "check" values to learn which rows were ticked. Rows are
 * recycled through a holder stored as the view tag.
 */
package com.veltanix.company.employee.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.entity.MyRenewInfo;

import java.util.List;
import java.util.Map;

public class QiyeRenewAdapter extends BaseAdapter {
    private final String TAG = "MyRenewAdapter";
    /**
     * Each map must hold a MyRenewInfo under "myRenew"; getView casts it without checking.
     */
    private List<Map<String, Object>> list = null;

    private LayoutInflater mInflater;

    public QiyeRenewAdapter(List<Map<String, Object>> list, Context context) {
        super();
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 获取item的数据
        final Map<String, Object> map = list
                .get(position);
        MyRenewViewHolder holder = null;
        if (convertView == null) {
            holder = new MyRenewViewHolder();
            // Inflating against the parent with attachToRoot false applies the item root's layout
            // parameters without adding the view to the list yet.
            convertView = mInflater.inflate(R.layout.my_renew_item, parent,
                    false);
            holder.select_checkbox = (CheckBox) convertView
                    .findViewById(R.id.select_checkbox);
            holder.book_cover = (ImageView) convertView
                    .findViewById(R.id.book_cover);
            holder.renewed = (TextView) convertView.findViewById(R.id.renewed);
            holder.borrow_book_name = (TextView) convertView
                    .findViewById(R.id.borrow_book_name);
            holder.read_size_text = (TextView) convertView
                    .findViewById(R.id.read_size_text);
            holder.borrow_time_text = (TextView) convertView
                    .findViewById(R.id.borrow_time_text);
            holder.in_library = (TextView) convertView.findViewById(R.id.in_library);
            holder.borrow_status = (TextView) convertView.findViewById(R.id.borrow_status);
            holder.qiye_renewed = (TextView) convertView.findViewById(R.id.qiye_renewed);
            holder.in_library_text = (TextView) convertView.findViewById(R.id.in_library_text);
            convertView.setTag(holder);
        } else {
            holder = (MyRenewViewHolder) convertView.getTag();
        }
        // The two library fields are hidden on every bind, whatever item the recycled row showed
        // before.
        holder.in_library.setVisibility(View.GONE);
        holder.in_library_text.setVisibility(View.GONE);
        holder.select_checkbox.setBackgroundResource(R.drawable.qiye_checkbox_select);
        holder.borrow_book_name.setText(((MyRenewInfo) map.get("myRenew"))
                .getBookName());
        holder.read_size_text.setText(((MyRenewInfo) map.get("myRenew"))
                .getBorrowTime());
        // String.valueOf turns the remaining-day value into text whatever its type; an int passed
        // straight to setText would select the resource-id overload.
        holder.borrow_time_text
                .setText(String.valueOf(((MyRenewInfo) map.get("myRenew"))
                        .getRemainDay()));
        holder.borrow_status.setText(((MyRenewInfo) map.get("myRenew"))
                .getBorrowState());
        ImageLoader.getInstance().displayImage(
                "http://www.booklib.example"
                        + ((MyRenewInfo) map.get("myRenew")).getBookCover(),
                holder.book_cover);
        holder.renewed.setVisibility(View.INVISIBLE);
        // isShowRenew picks one of two states: selectable rows show the checkbox, and other rows
        // show the qiye_renewed label in its place; INVISIBLE keeps each view's space so the row
        // layout does not shift.
        if (((MyRenewInfo) map.get("myRenew")).isShowRenew()) {
            holder.select_checkbox.setVisibility(View.VISIBLE);
            holder.qiye_renewed.setVisibility(View.INVISIBLE);
        } else {
            holder.select_checkbox.setVisibility(View.INVISIBLE);
            holder.qiye_renewed.setVisibility(View.VISIBLE);
        }
        // The first bind of an entry stores false, so the unboxing cast below never meets a null
        // and the map holds an explicit state.
        if (map.get("check") == null) {
            map.put("check", false);
        }
        boolean isChecked = (Boolean) map.get("check");
        // detach the listener of a recycled row so it does not write into the previous item's map
        holder.select_checkbox.setOnCheckedChangeListener(null);
        if (isChecked) {
            holder.select_checkbox.setChecked(true);
        } else {
            holder.select_checkbox.setChecked(false);
        }
        // The new listener captures this position's map; for example, a row recycled from position
        // 0 to position 5 now writes ticks into entry 5's map only.
        holder.select_checkbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean checked) {
                        Log.i(TAG, "checkBox=" + checked);
                        map.put("check", checked);
                    }
                });

        return convertView;
    }

    /**
     * Holds the child views already looked up for one row, so a recycled row skips the
     * findViewById calls.
     */
    public final class MyRenewViewHolder {
        public ImageView book_cover;
        public TextView borrow_book_name;
        public TextView read_size_text;
        public TextView borrow_time_text;
        public CheckBox select_checkbox;
        public TextView renewed;
        public TextView in_library;
        public TextView borrow_status;
        public TextView qiye_renewed;
        public TextView in_library_text;
    }
}
