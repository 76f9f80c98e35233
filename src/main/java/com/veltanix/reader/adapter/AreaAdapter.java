/*
 * Shows a list of strings as selectable rows in one of two styles, chosen by the type string
 * passed to the constructor. The adapter keeps a single selected index, which setPosition changes
 * and getPosition reads. On each bind, getView compares the row's index with that selected index
 * to pick the text color, the background and the divider. Rows only change style when getView runs
 * again, for example after notifyDataSetChanged.
 */
package com.veltanix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.green.tomato.R;

import java.util.List;

public class AreaAdapter extends BaseAdapter{

	private Context context;
	private List<String> list;
	/**
	 * Per its own comment, "2" styles the rows for area choice and "1" for library choice.
	 */
	private String type;  //2 为区域选择   1 为图书馆选择
	
	   
	public AreaAdapter(Context context,List<String> list,String type){
		this.context = context;
		this.list = list;
		this.type = type;
		
		
	}
	/**
	 * This is the selected row's index; it starts at 0, so the first row is highlighted until
	 * setPosition is called.
	 */
	private int position = 0;
	
	@Override
	public int getCount() {
		// A null list is reported as zero rows, so no row is bound in that case.
		return  list==null?0:list.size();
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
		
		Holder holder = null; 
		if (convertView == null) {
			
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.area_items_layout, null);
			
			holder.textview = (TextView) convertView.findViewById(R.id.resever_city_textview);	
			holder.area_line = (TextView) convertView.findViewById(R.id.area_line);
			convertView.setTag(holder);
		}else {
			  
			holder = (Holder) convertView.getTag();
		}
		
		// In style "2" every row keeps a visible divider on a white background; only the selected
		// row gets the selected text color and the green divider.
		if(type.equals("2")){
			
			holder.area_line.setVisibility(View.VISIBLE);
			holder.textview.setBackgroundResource(R.color.white); 
			
			if (this.position == position) {   //position选中项
				
				holder.textview.setTextColor(context.getResources().getColor(R.color.selected));
				holder.area_line.setBackgroundResource(R.drawable.line_green_divider);
				
			}else {
				
				 holder.textview.setTextColor(context.getResources().getColor(R.color.black));
				 holder.area_line.setBackgroundResource(R.drawable.line_img);
			}
		}else if(type.equals("1")){
			
			holder.area_line.setVisibility(View.GONE);
			// In style "1" the divider is normally gone; the selected row gets a white background,
			// and the others get the area color.
			if (this.position == position) {
				
				holder.textview.setBackgroundResource(R.color.white); 
				
				// The divider comes back only when the selected row's text equals this fixed
				// label; for example, if row 0 holds that label and is selected, it shows the
				// green divider.
				if (list.get(position).equals("身边")) {
					
					holder.area_line.setVisibility(View.VISIBLE);
					holder.area_line.setBackgroundResource(R.drawable.line_green_divider);
				}else{
					
					holder.area_line.setVisibility(View.GONE);
				}
				
			}else {
				
				holder.textview.setBackgroundResource(R.color.area);
			}
			
		}
				
		holder.textview.setText(list.get(position));
		
		return convertView;
	}
	class Holder{
		TextView textview;
		TextView area_line;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	
}
