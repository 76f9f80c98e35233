/*
 * Shows a full-screen picker with three choices (book, library and ongoing activity) that writes
 * the chosen mode into the shared static Common.bookOrLibOrActivity and closes. The constructor
 * hides entries based on that value before wiring the clicks. The window therefore reflects the
 * mode at build time and must be rebuilt to reflect a later change. Any release that reaches the
 * root closes it without changing the mode.
 */
package com.veltanix.reader.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.constants.Common;

public class PopSelectWindow extends PopupWindow{

	private View mMenuView;
	private TextView pop_book_select;
	private TextView pop_lib_select;
	private TextView ongoing_activity_select;
	private TextView pop_book_select_point;
	private TextView pop_lib_select_point;

	public PopSelectWindow(Activity context,android.view.View.OnClickListener OnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_select_window, null);
		pop_book_select=(TextView) mMenuView.findViewById(R.id.pop_book_select);
		pop_lib_select=(TextView) mMenuView.findViewById(R.id.pop_lib_select);
		ongoing_activity_select=(TextView) mMenuView.findViewById(R.id.ongoing_activity_select);
		pop_book_select_point=(TextView) mMenuView.findViewById(R.id.pop_book_select_point);
		pop_lib_select_point=(TextView) mMenuView.findViewById(R.id.pop_lib_select_point);
		// Mode 1 hides the library entry and mode 2 the book entry, each with its point view. Mode
		// 3 hides the activity entry and the library point view, and any other value hides
		// nothing.
		if(Common.bookOrLibOrActivity==1){
			pop_lib_select.setVisibility(View.GONE);
			pop_lib_select_point.setVisibility(View.GONE);
		}else if(Common.bookOrLibOrActivity==2){
			pop_book_select.setVisibility(View.GONE);
			pop_book_select_point.setVisibility(View.GONE);
		}else if(Common.bookOrLibOrActivity==3){
			ongoing_activity_select.setVisibility(View.GONE);
			pop_lib_select_point.setVisibility(View.GONE);
		}
		//监听
		pop_book_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Book stores 2 and library stores 1, the same numbers that hide that entry the
				// next time a window is built. For example, picking book stores 2, so the next
				// picker hides the book entry.
				Common.bookOrLibOrActivity=2;
				dismiss();	
			}
		});
		pop_lib_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.bookOrLibOrActivity=1;
				dismiss();			
			}
		});
		ongoing_activity_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.bookOrLibOrActivity=3;
				dismiss();
			}
		});
		setFocusable(true);
		setContentView(mMenuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Every ACTION_UP that reaches the root dismisses, wherever it lands. Clicks on
				// the three entries are consumed by their own listeners first.
				int height = mMenuView.findViewById(R.id.pop_select).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				return true;
			}
		});
	}
}
