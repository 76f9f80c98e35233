/*
 * Shows a full-screen area and distance picker for one of two list screens, chosen by type (1 for
 * SideMoreList, otherwise ThemeActivityList), and writes the choice into that screen's static
 * fields. The left list holds "身边" and "全城" when BaseApp.isLocation is true, else only "全城",
 * followed by each area name from areaList. The right list shows three distances only while "身边"
 * is picked. Any other left pick, or any distance pick, stores the result and dismisses.
 */
package com.veltanix.reader.popwindow;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.entity.AreaBean;
import com.veltanix.reader.activity.side.SideMoreList;
import com.veltanix.reader.activity.side.ThemeActivityList;
import com.veltanix.reader.adapter.AreaAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectCityDistanceWindow extends PopupWindow {
	/**
	 * Labels for the left list in display order; positions here match the rows the click handler
	 * receives.
	 */
	private List<String> list = new ArrayList<String>();
	private View mMenuView;
	private ListView area_listview;
	private ListView distance_listview;
	private AreaAdapter shiAdapter;
	private AreaAdapter fenAdapter;
	/**
	 * Distance labels for the right list, each a number followed by "m"; the click handler cuts
	 * that suffix off to get the stored distance.
	 */
	private List<String> mlist = new ArrayList<String>();
	private String hoursId, fenId,areaId;
	/**
	 * Record the last picked row in each list; the getters read the adapters' positions instead.
	 */
	private int position1 = 0;
	private int position2 = 0;

	public SelectCityDistanceWindow(final Activity context,
			android.view.View.OnClickListener itemsOnClick,final List<AreaBean> areaList,final int type) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.map_distance_select_pop, null);
		area_listview = (ListView) mMenuView.findViewById(R.id.area_listview);
		distance_listview = (ListView) mMenuView
				.findViewById(R.id.distance_listview);
		
		// Built before the branch, so setshiPosition and notifiDataChange can use it even when the
		// distance list is hidden.
		fenAdapter = new AreaAdapter(context, mlist,"2");
		if(BaseApp.isLocation){
			list.add("身边");
			list.add("全城");
			mlist.add("1000m");
			mlist.add("2000m");
			mlist.add("5000m");
			fenAdapter.setPosition(position1);
			distance_listview.setAdapter(fenAdapter);

		}else{
			list.add("全城");
			distance_listview.setVisibility(View.GONE);
			
		}
		for(int i=0;i<areaList.size();i++){
			list.add(areaList.get(i).getAreaName());
		}
		shiAdapter = new AreaAdapter(context, list,"1");
		shiAdapter.setPosition(position1);
		area_listview.setAdapter(shiAdapter);
		area_listview.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking "身边" only reveals a fresh three-entry distance list and keeps the window
				// open. Any other row empties and hides that list, writes the label as the
				// distance text, and dismisses.
				position1 = position;
				String hours = (String) shiAdapter.getItem(position);
				hoursId = hours.toString();
				if(list.get(position).equals("身边")){
					distance_listview.setVisibility(View.VISIBLE);
					mlist.clear();
					mlist.add("1000m");
					mlist.add("2000m");
					mlist.add("5000m");
					fenAdapter = new AreaAdapter(context, mlist,"2");
					distance_listview.setAdapter(fenAdapter);
				}else{
					mlist.clear();
					distance_listview.setVisibility(View.GONE);
					fenAdapter = new AreaAdapter(context, mlist,"2");
					distance_listview.setAdapter(fenAdapter);
					fenAdapter.notifyDataSetChanged();
					if(type==1){
						SideMoreList.distance_text= hoursId;
					}else{
						ThemeActivityList.theme_distance_text=hoursId;
					}
					// For "全城", the area becomes Common.areaId and the distance "0".
					if(hoursId.equals("全城")){
						if(type==1){
							SideMoreList.userPosition = Common.areaId;
							SideMoreList.distance="0";
						}else{
							ThemeActivityList.areaId=Common.areaId;
							ThemeActivityList.theme_distance="0";
						}
						
					}
					dismiss();
				}
				// Runs for every pick, including "身边". An area name equal to the label replaces
				// the stored area id with that area's id, and the distance is then reset to "0"
				// for the chosen screen.
				for(int i=0;i<areaList.size();i++){
					if(hoursId.equals(areaList.get(i).getAreaName())){
						if(type==1){
							SideMoreList.userPosition=areaList.get(i).getAreaId();
						}else{
							ThemeActivityList.areaId=areaList.get(i).getAreaId();
						}
					}
				}
				if(type==1){
					SideMoreList.distance="0";
				}else{
					ThemeActivityList.theme_distance="0";
				}
				shiAdapter.setPosition(position);
				shiAdapter.notifyDataSetChanged();
			}
		});
		distance_listview.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				position2 = position;
				String fen = (String) fenAdapter.getItem(position);
				fenId = fen.toString();
				fenAdapter.setPosition(position);
				fenAdapter.notifyDataSetChanged();
				if(type==1){
					SideMoreList.distance_text= fenId;
					// Keeps the text before the last "m" as the distance (for example, "2000m"
					// gives "2000") and scopes the search to Common.areaId.
					SideMoreList.distance=fenId.substring(0,fenId.lastIndexOf("m"));
					SideMoreList.userPosition = Common.areaId;
				}else{
					ThemeActivityList.areaId=Common.areaId;
					ThemeActivityList.theme_distance=fenId.substring(0,fenId.lastIndexOf("m"));
					ThemeActivityList.theme_distance_text= fenId;
				}
				
				dismiss();
			}
		});
		this.setFocusable(true);		
		this.setAnimationStyle(R.style.PopupAnimation);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any ACTION_UP that reaches the root closes the window while it is showing; row
				// clicks are handled by the list views first.
				int height = (int) (context.getResources().getDimension(R.dimen.layout_y_80)+context.getResources().getDimension(R.dimen.layout_y_70));
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
				if (isShowing()) {
					System.out.println("------------------点击消失");
						dismiss();
					}
				}
				return true;
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
		this.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
	}

	public int getshiPosition() {
		return shiAdapter.getPosition();
	}

	/**
	 * A non-zero position empties the distance list and refreshes its adapter. The area highlight
	 * moves in every case, and the position is returned unchanged.
	 */
	public int setshiPosition(int position) {
		if (position != 0) {
			mlist.clear();
			fenAdapter.notifyDataSetChanged();
		}
		shiAdapter.setPosition(position);
		shiAdapter.notifyDataSetChanged();
		position1 = position;
		return position;
	}

	public int getfenPosition() {
		return fenAdapter.getPosition();
	}

	public int setfenPosition(int position) {
		fenAdapter.setPosition(position);
		fenAdapter.notifyDataSetChanged();
		position2 = position;
		return position;
	}

	public void notifiDataChange() {
		fenAdapter.notifyDataSetChanged();

	}

	public String gethoursId() {
		return hoursId;
	}

	public String getfenId() {
		return fenId;
	}

	public void dismiss() {
		super.dismiss();
	}
}
