/*
 * Help menu screen with five entries and a back button in the title bar. Every entry opens
 * UserHelpDetail and passes its own number under the "flag" extra. The detail screen uses that
 * number to decide which help section to show.
 */
package com.veltanix.workbench.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.workbench.more.UserHelpDetail;

public class UserHelpActivity extends Activity implements View.OnClickListener {
	private TextView user_help_1;
	private TextView user_help_2;
	private TextView user_help_3;
	private TextView user_help_4;
	private TextView user_help_5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_help);

		findViewById(R.id.title_left_button).setOnClickListener(this);
		// The title bar's right image is not used on this screen, so it is hidden.
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.workbench_user_help);

		// Each help entry uses this activity as its click listener, and onClick routes the event
		// by view id.
		user_help_1 = (TextView) findViewById(R.id.user_help_1);
		user_help_2 = (TextView) findViewById(R.id.user_help_2);
		user_help_3 = (TextView) findViewById(R.id.user_help_3);
		user_help_4 = (TextView) findViewById(R.id.user_help_4);
		user_help_5 = (TextView) findViewById(R.id.user_help_5);
		user_help_1.setOnClickListener(this);
		user_help_2.setOnClickListener(this);
		user_help_3.setOnClickListener(this);
		user_help_4.setOnClickListener(this);
		user_help_5.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_left_button:
			// The back button in the title bar acts like the system back key.
			onBackPressed();
			break;
		// Entries map to numbers 1 to 5. These must match the cases handled by UserHelpDetail, or
		// the detail screen shows every section.
		case R.id.user_help_1:
			Intent aintent1 = new Intent(UserHelpActivity.this,
					UserHelpDetail.class);
			aintent1.putExtra("flag", 1);
			startActivity(aintent1);
			break;
		case R.id.user_help_2:
			Intent aintent2 = new Intent(UserHelpActivity.this,
					UserHelpDetail.class);
			aintent2.putExtra("flag", 2);
			startActivity(aintent2);
			break;
		case R.id.user_help_3:
			Intent aintent3 = new Intent(UserHelpActivity.this,
					UserHelpDetail.class);
			aintent3.putExtra("flag", 3);
			startActivity(aintent3);
			break;
		case R.id.user_help_4:
			Intent aintent4 = new Intent(UserHelpActivity.this,
					UserHelpDetail.class);
			aintent4.putExtra("flag", 4);
			startActivity(aintent4);
			break;
		case R.id.user_help_5:
			Intent aintent5 = new Intent(UserHelpActivity.this,
					UserHelpDetail.class);
			aintent5.putExtra("flag", 5);
			startActivity(aintent5);
			break;

		default:
			break;
		}
	}

}
