/*
 * Shows one help section chosen by the "flag" extra. All five sections are in one layout, and the
 * chosen case sets the title and hides the other four.
 */
package com.veltanix.workbench.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.green.tomato.R;

public class UserHelpDetail extends Activity {
	public static final String TAG = "UserHelpDetail";
	private ScrollView borrow_book;
	private ScrollView repay_book;
	private ScrollView change_book;
	private ScrollView issue_library_activity;
	private ScrollView sound_message;
	/**
	 * Holds the number sent by UserHelpActivity. The numbers 1 to 5 select a section.
	 */
	int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_text_detail_layout);
		// A missing extra gives 0, which reaches the default case. That case leaves all five
		// sections visible and does not set the title.
		flag = getIntent().getIntExtra("flag", 0);
		findViewById(R.id.title_left_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.title_text);
		// Each section is its own ScrollView, so the one that stays visible scrolls on its own.
		borrow_book = (ScrollView) findViewById(R.id.uh_borrow_book);
		repay_book = (ScrollView) findViewById(R.id.uh_repay_book);
		change_book = (ScrollView) findViewById(R.id.uh_change_book);
		issue_library_activity = (ScrollView) findViewById(R.id.uh_issue_library_activity);
		sound_message = (ScrollView) findViewById(R.id.uh_sound_message);

		// Each case hides the other four sections. For example, a flag of 3 sets the c1 title and
		// leaves only change_book visible.
		switch (flag) {
		case 1:
			title.setText(R.string.b1);
			repay_book.setVisibility(View.GONE);
			change_book.setVisibility(View.GONE);
			issue_library_activity.setVisibility(View.GONE);
			sound_message.setVisibility(View.GONE);
			break;
		case 2:
			title.setText(R.string.r1);
			borrow_book.setVisibility(View.GONE);
			change_book.setVisibility(View.GONE);
			issue_library_activity.setVisibility(View.GONE);
			sound_message.setVisibility(View.GONE);
			break;
		case 3:
			title.setText(R.string.c1);
			repay_book.setVisibility(View.GONE);
			borrow_book.setVisibility(View.GONE);
			issue_library_activity.setVisibility(View.GONE);
			sound_message.setVisibility(View.GONE);
			break;
		case 4:
			title.setText(R.string.i1);
			repay_book.setVisibility(View.GONE);
			change_book.setVisibility(View.GONE);
			borrow_book.setVisibility(View.GONE);
			sound_message.setVisibility(View.GONE);
			break;
		case 5:
			title.setText(R.string.m1);
			repay_book.setVisibility(View.GONE);
			change_book.setVisibility(View.GONE);
			issue_library_activity.setVisibility(View.GONE);
			borrow_book.setVisibility(View.GONE);
			break;

		// Numbers outside 1 to 5 change nothing, so all sections stay visible under the layout's
		// default title.
		default:
			break;
		}
	}
}
