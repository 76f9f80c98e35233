/*
 * Shows a full-screen account menu with three rows that open the prepaid deposit screen, the
 * deposit details screen or a refund guide page in a web view, plus a cancel row that only closes
 * it. The three rows report to this window's onClick, which launches the chosen activity on the
 * owning Activity and dismisses. A touch listener on the root closes the window when a release
 * lands above the menu panel.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.green.tomato.R;
import com.veltanix.reader.activity.AllWebView;
import com.veltanix.reader.activity.my.CashDetailFragmentActivity;
import com.veltanix.reader.activity.my.PrepaiddepositActivity;

public class MyAcountPopupWindow extends PopupWindow implements
		android.view.View.OnClickListener {

	private Activity context;
	private Button send_text_btn;
	private View mAcountView;
	private LinearLayout prepaid_deposit_lin;
	private LinearLayout refund_guide_lin;
	private LinearLayout deposit_details_lin;
	private LinearLayout canal_lin;

	public MyAcountPopupWindow(Activity context) {
		super(context);
		this.context = context;
		// 获取LayoutInflater对象
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mAcountView = inflater.inflate(R.layout.my_account_window, null);
		// 获取控件
		prepaid_deposit_lin = (LinearLayout) mAcountView
				.findViewById(R.id.prepaiddeposit_lin);
		refund_guide_lin = (LinearLayout) mAcountView
				.findViewById(R.id.refund_guide_lin);
		deposit_details_lin = (LinearLayout) mAcountView
				.findViewById(R.id.deposit_details_lin);
		refund_guide_lin = (LinearLayout) mAcountView
				.findViewById(R.id.refund_guide_lin);
		canal_lin = (LinearLayout) mAcountView.findViewById(R.id.canal_lin);
		setContentView(mAcountView);
		// 设置View大小
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// 设置View是否可点击
		setFocusable(true);
		// Focusable plus touchable let the window take both key and touch input, so the back key
		// and the root touch listener below can close it.
		setTouchable(true);
		setAnimationStyle(R.style.PopupAnimation);
		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);

		setAnimationStyle(R.style.PopupAnimation);

		// 监听触屏事件
		prepaid_deposit_lin.setOnClickListener(this);
		deposit_details_lin.setOnClickListener(this);
		refund_guide_lin.setOnClickListener(this);
		mAcountView.setFocusableInTouchMode(true);
		canal_lin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Dismisses only on ACTION_UP above the top of my_acc_pop_layout (getTop, relative to its
		// parent). For example, with the panel top at 800 px a release at y=300 closes and one at
		// y=900 does not. It returns true for every event, so the touch is consumed here.
		mAcountView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mAcountView.findViewById(R.id.my_acc_pop_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prepaiddeposit_lin:
			Intent intent = new Intent(context, PrepaiddepositActivity.class);
			context.startActivity(intent);
			dismiss();
			break;
		// Here the window is dismissed before the activity is started, while the other two rows
		// start first and dismiss after.
		case R.id.deposit_details_lin:
			dismiss();
			Intent intent2 = new Intent(context,
					CashDetailFragmentActivity.class);
			context.startActivity(intent2);
			break;
		case R.id.refund_guide_lin:
			// Opens the refund guide as a fixed page in AllWebView, passing its address as "url"
			// and the string "1" as "type".
			Intent intent3 = new Intent(context, AllWebView.class);
			intent3.putExtra("url",
					"http://www.qingfanqie.com/App_Wap/public/return.htm");
			intent3.putExtra("type", "1");
			context.startActivity(intent3);
			dismiss();
			break;
		}
	}

}
