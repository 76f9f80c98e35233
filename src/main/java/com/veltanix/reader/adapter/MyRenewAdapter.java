/*
 * Shows the user's borrowed books as renewal rows built from my_renew_item. The rows come from a
 * list of maps, each holding a MyRenewInfo under "myRenew" and a Boolean under "check". getView
 * inflates each row once, caches its child views in a holder kept as the view tag, and refills
 * them on every bind. Each row shows either a selectable checkbox or a "renewed" marker. The
 * checkbox state is written back into that row's own map, so a selection survives view recycling
 * and stays readable from the caller's list.
 */
package com.veltanix.reader.adapter;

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

public class MyRenewAdapter extends BaseAdapter {
	private final String TAG = "MyRenewAdapter";
	private LayoutInflater mInflater;
	/**
	 * The caller's list is kept as is, not copied, so the "check" values written here are visible
	 * to whoever holds it.
	 */
	private List<Map<String, Object>> list = null;
	
	public MyRenewAdapter(List<Map<String, Object>> list,Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	@SuppressWarnings({ "unchecked" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Declared final so the checkbox listener below keeps a reference to this row's map rather
		// than whichever row the recycled view shows later.
		final Map<String, Object> map = this.list.get(position);		
		MyRenewViewHolder holder;
		// A null convertView means a fresh row: inflate it against the parent without attaching
		// it, look up its children once, and store them in the tag for later reuse.
		if(convertView==null){
			holder=new MyRenewViewHolder();
			convertView=mInflater.inflate(R.layout.my_renew_item, parent,false);
			holder.select_checkbox=(CheckBox) convertView.findViewById(R.id.select_checkbox);
			holder.book_cover=(ImageView) convertView.findViewById(R.id.book_cover);
			holder.renewed=(TextView) convertView.findViewById(R.id.renewed);
			holder.borrow_book_name=(TextView) convertView.findViewById(R.id.borrow_book_name);
			holder.read_size_text=(TextView) convertView.findViewById(R.id.read_size_text);
			holder.borrow_time_text=(TextView) convertView.findViewById(R.id.borrow_time_text);
			holder.in_library=(TextView) convertView.findViewById(R.id.in_library);
			holder.borrow_status=(TextView) convertView.findViewById(R.id.borrow_status);
			convertView.setTag(holder);
		}else {
			holder=(MyRenewViewHolder)convertView.getTag();
		}
		holder.borrow_book_name.setText(((MyRenewInfo)map.get("myRenew")).getBookName());
		// The borrow time goes into read_size_text, and String.valueOf turns the remaining-day
		// value into text for borrow_time_text.
		holder.read_size_text.setText(((MyRenewInfo)map.get("myRenew")).getBorrowTime());
		holder.borrow_time_text.setText(String.valueOf(((MyRenewInfo)map.get("myRenew")).getRemainDay()));
		holder.in_library.setText(((MyRenewInfo)map.get("myRenew")).getLibraryName());
		holder.borrow_status.setText(((MyRenewInfo)map.get("myRenew")).getBorrowState());
		
		// The cover field is a path appended to a fixed host prefix, and the shared ImageLoader
		// loads it into the row's image view.
		ImageLoader.getInstance().displayImage("http://www.bookclub.example"+((MyRenewInfo)map.get("myRenew")).getBookCover(), holder.book_cover);
		
		// Exactly one of the checkbox and the renewed marker is visible per row; INVISIBLE rather
		// than GONE keeps the row layout from shifting.
		if (((MyRenewInfo)map.get("myRenew")).isShowRenew()) {
			holder.select_checkbox.setVisibility(View.VISIBLE);
			holder.renewed.setVisibility(View.INVISIBLE);
		}else {
			holder.select_checkbox.setVisibility(View.INVISIBLE);
			holder.renewed.setVisibility(View.VISIBLE);
		}
		
		// Gives a never-bound row a false default so the Boolean unboxing in setChecked further
		// down cannot hit null.
		if (map.get("check")==null) {
			map.put("check", false);
		}
		
		// The listener is replaced before setChecked, so restoring this row's state cannot fire a
		// stale listener that still points at another row's map; the new listener just writes the
		// same value back.
		holder.select_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i(TAG, "checkBox="+isChecked);
				map.put("check", isChecked);
			}
		});
		holder.select_checkbox.setChecked((Boolean) map.get("check"));
		return convertView;
	}
	/**
	 * Caches the eight child views of one inflated row so rebinding skips findViewById.
	 */
	public final class MyRenewViewHolder {
		public CheckBox select_checkbox;
		public ImageView book_cover;
		public TextView renewed;
		public TextView borrow_book_name;
		public TextView read_size_text;
		public TextView borrow_time_text;
		public TextView in_library;
		public TextView borrow_status;
	}
}
