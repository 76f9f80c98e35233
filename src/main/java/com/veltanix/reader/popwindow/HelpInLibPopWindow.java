/*
 * Shows a full-screen help sheet that slides up with the AnimBottom style. Five buttons each open
 * a feedback screen, and a sixth only closes the sheet. The constructor sends every button click
 * to this window's own onClick and adds a touch listener that dismisses when a release lands above
 * the panel. onClick picks the target by view id, starts the activity on the owning Activity and
 * then dismisses.
 */
package com.veltanix.reader.popwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.green.tomato.R;
import com.veltanix.reader.activity.more.LocationFeedBack;
import com.veltanix.reader.activity.scan.ProblemFeedBackActivity;

public class HelpInLibPopWindow extends PopupWindow implements OnClickListener  {
	private View mMenuView;
	private Button cancel;
	Activity context;
	/**
	 * Static, so the value outlives this window. It starts at -1 and is set to 1 only when the
	 * book feedback button is pressed; nothing here resets it.
	 */
	public static int moreOrBorrowCart=-1;
	private Button in_lib_close;
	private Button not_operation;
	private Button icon_lose;
	private Button uploading_img;
	private Button book_feed_back;
	private Intent intent;
	public HelpInLibPopWindow(Activity context,OnClickListener OnClick){
		super(context);
		this.context=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_help_inlib, null);
		cancel=(Button)mMenuView.findViewById(R.id.help_inlib_cancel);
		in_lib_close=(Button)mMenuView.findViewById(R.id.in_lib_close);
		not_operation=(Button)mMenuView.findViewById(R.id.not_operation);
		icon_lose=(Button)mMenuView.findViewById(R.id.icon_lose);
		uploading_img=(Button)mMenuView.findViewById(R.id.uploading_img);
		book_feed_back=(Button)mMenuView.findViewById(R.id.book_feed_back);
		cancel.setOnClickListener(this);
		in_lib_close.setOnClickListener(this);
		not_operation.setOnClickListener(this);
		icon_lose.setOnClickListener(this);
		uploading_img.setOnClickListener(this);
		book_feed_back.setOnClickListener(this);
		setContentView(mMenuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// Focusable lets the window take key events, so the back key can close it.
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Compares the release point, in mMenuView coordinates, with the panel's top edge
				// from getTop (relative to its parent). For example, with the panel top at 900 px
				// a release at y=400 dismisses and one at y=1000 does not. Returning true consumes
				// every event that reaches the root.
				int height = mMenuView.findViewById(R.id.help_pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				return true;
			}
		});
	}
	@Override
	public void onClick(View v) {
		// The four location buttons all open LocationFeedBack and differ only in the string passed
		// as "key", "0" to "3". The activity is started before dismiss, and every handled id ends
		// with the window dismissed.
		switch (v.getId()) {
		case R.id.in_lib_close:
			intent=new Intent(context, LocationFeedBack.class);
			intent.putExtra("key", "0");
			context.startActivity(intent);
			dismiss();
			break;
		case R.id.not_operation:
			intent=new Intent(context, LocationFeedBack.class);
			intent.putExtra("key", "1");
			context.startActivity(intent);
			dismiss();
			break;
		case R.id.icon_lose:
			intent=new Intent(context, LocationFeedBack.class);
			intent.putExtra("key", "2");
			context.startActivity(intent);
			dismiss();
			break;
		case R.id.uploading_img:
			intent=new Intent(context, LocationFeedBack.class);
			intent.putExtra("key", "3");
			context.startActivity(intent);
			dismiss();
			break;
		case R.id.book_feed_back:
			moreOrBorrowCart=1;
			intent=new Intent(context, ProblemFeedBackActivity.class);
			intent.putExtra("type", true);
			context.startActivity(intent);
			dismiss();
			break;
		case R.id.help_inlib_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

}
