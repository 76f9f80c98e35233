/*
 * Shows one help section chosen by the integer "flag" extra: the layout holds three scrolling
 * sections, all but the chosen one are hidden, and the title text is set to match.
 */
package com.veltanix.reader.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.green.tomato.R;

public class PersonUserHelpDetail extends Activity {
	public static final String TAG = "UserHelpDetail";
	private ScrollView borrow_book, repay_book, change_book;
	int flag = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_comer_layout);
		// getInt gives 0 when the extras bundle has no "flag" entry, which then falls to the
		// default case.
		flag = this.getIntent().getExtras().getInt("flag");
		Log.i(TAG, "flag = "+ flag);
		findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		TextView title = (TextView)findViewById(R.id.title_text);
		borrow_book = (ScrollView) findViewById(R.id.to_be_reader);
		repay_book = (ScrollView) findViewById(R.id.free_borrow_books);
		change_book = (ScrollView) findViewById(R.id.free_return_books);
		
		// Any value other than 1, 2 or 3 leaves all three sections visible and the title as the
		// layout sets it; flag 3, for example, keeps only free_return_books visible.
		switch (flag) {
		case 1:
			title.setText(R.string.to_be_reader_title);
			repay_book.setVisibility(View.GONE);
			change_book.setVisibility(View.GONE);
			break;
			
		case 2:
			title.setText(R.string.free_borrow_book_title);
			borrow_book.setVisibility(View.GONE);
			change_book.setVisibility(View.GONE);
			break;

		case 3:
			title.setText(R.string.free_return_book_title);
			repay_book.setVisibility(View.GONE);
			borrow_book.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

}
