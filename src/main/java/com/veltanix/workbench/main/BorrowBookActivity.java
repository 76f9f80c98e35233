/*
 * Shows the borrow-by-scan screen on the return_book layout: it sets the borrow title, hides the
 * title bar's right image and makes the left button go back.
 */
package com.veltanix.workbench.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.green.tomato.R;

public class BorrowBookActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.return_book);
		init();
	}
	
	private void init(){
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		
		((TextView) findViewById(R.id.title_text)).setText(R.string.borrow_book_scan);
		findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Uses the default back handling, so it behaves like the hardware back key.
				onBackPressed();
			}
		});
	}
}
