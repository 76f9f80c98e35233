/*
 * Shows books chosen for return as selectable rows from return_book_list_item. The rows come from
 * maps holding a MyRenewInfo under "myReturn" and a Boolean under "check". A checkbox change
 * writes into that row's map, scans the whole list to see whether every row is now checked, and
 * sends the answer as Message.what to the static ReturnBook.handler. That handler must therefore
 * be set before any checkbox in this list is toggled. The caller's map list is shared, so the
 * "check" values it reads are the ones this adapter writes.
 */
package com.veltanix.reader.adapter;

import android.content.Context;
import android.os.Message;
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
import com.veltanix.reader.activity.my.ReturnBook;
import com.veltanix.utils.ToastUtils;

import java.util.List;
import java.util.Map;

public class ReturnBookListAdapter extends BaseAdapter {
	private Context context;
	private final String TAG = "ReturnBookListAdapter";
	private LayoutInflater mInflater;
	/**
	 * Shared with the caller and scanned in full by each checkbox change to decide the all-checked
	 * state.
	 */
	private List<Map<String, Object>> list = null;

	public ReturnBookListAdapter(List<Map<String, Object>> list, Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.context = context;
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

	@SuppressWarnings({ "unchecked" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final so the listener writes to this row's map even after the view is recycled for
		// another position.
		final Map<String, Object> map = this.list.get(position);		
		MyRenewViewHolder holder;
		if(convertView==null){
			holder=new MyRenewViewHolder();
			convertView=mInflater.inflate(R.layout.return_book_list_item, parent,false);
			holder.return_select_checkbox=(CheckBox) convertView.findViewById(R.id.return_select_checkbox);
			holder.return_book_cover=(ImageView) convertView.findViewById(R.id.return_book_cover);
			holder.library_name=(TextView) convertView.findViewById(R.id.library_name);
			holder.return_book_name =(TextView) convertView.findViewById(R.id.return_book_name);
			holder.return_time_text =(TextView) convertView.findViewById(R.id.return_time_text);
			
			convertView.setTag(holder);
		}else {
			holder=(MyRenewViewHolder)convertView.getTag();
		}
		holder.return_book_name.setText(((MyRenewInfo)map.get("myReturn")).getBookName());
		// String.valueOf turns the borrow time into text before it is shown as the return time.
		holder.return_time_text.setText(String.valueOf(((MyRenewInfo)map.get("myReturn")).getBorrowTime()));
		holder.library_name.setText(((MyRenewInfo)map.get("myReturn")).getLibraryName());
		
		ImageLoader.getInstance().displayImage("http://www.bookclub.example"+((MyRenewInfo)map.get("myReturn")).getBookCover(), holder.return_book_cover);
		
		// Defaults unbound rows to false so the unboxing in setChecked at the end cannot meet
		// null.
		if (map.get("check")==null) {
			map.put("check", false);
		}
		
		// Set before setChecked. Restoring a recycled checkbox to a different state fires this new
		// listener, which also posts a message to the handler.
		holder.return_select_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i(TAG, "checkBox="+isChecked);
				map.put("check", isChecked);
				
				// what = 1 when every item is checked, otherwise 0
				Message msg = new Message();
				// Example: with three rows where rows 0 and 1 are checked and row 2 is just
				// checked, the loop finds no false or null, so what is 1. Unchecking any row sends
				// 0 without scanning.
				if (isChecked) {
					boolean isClick =true;
					// A null "check" means some row was never bound, so it counts as unchecked.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).get("check")==null) {
							isClick =false;
							break;
						}else if (!(Boolean) list.get(i).get("check")) {
							isClick = false;
							break;
						}
					}
					
					if (isClick) {
						msg.what = 1;
					}else {
						msg.what = 0;
					}
				}else {
					msg.what = 0;
				}
				// One message is sent on every state change, including changes caused by
				// setChecked during binding.
				ReturnBook.handler.sendMessage(msg);
			}
		});
		holder.return_select_checkbox.setChecked((Boolean) map.get("check"));
		return convertView;
	}
	public final class MyRenewViewHolder {
		public CheckBox return_select_checkbox;
		public ImageView return_book_cover;
		public TextView library_name;
		public TextView return_book_name;
		public TextView return_time_text;
	}
}
