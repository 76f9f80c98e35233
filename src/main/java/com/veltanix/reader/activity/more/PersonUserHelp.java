/*
 * Shows a help menu whose three entries each open PersonUserHelpDetail with an integer "flag"
 * extra of 1, 2 or 3, which that screen uses to pick the section it shows; the title bar's left
 * button acts as back and its right image is hidden.
 */
package com.veltanix.reader.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.green.tomato.R;

public class PersonUserHelp extends Activity implements View.OnClickListener {

	private TextView user_help_1, user_help_2, user_help_3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_help_person);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		((TextView)findViewById(R.id.title_text)).setText(R.string.person_user_help);

		user_help_1 = (TextView) findViewById(R.id.person_user_help_1);
		user_help_2 = (TextView) findViewById(R.id.person_user_help_2);
		user_help_3 = (TextView) findViewById(R.id.person_user_help_3);
		
		user_help_1.setOnClickListener(this);
		user_help_2.setOnClickListener(this);
		user_help_3.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		// The flag sent here must match the cases PersonUserHelpDetail switches on; entry 2, for
		// example, sends 2, and that screen then keeps only its free_borrow_books section visible.
		Intent mIntent = null;
		switch (v.getId()) {
		case R.id.title_left_button:
			onBackPressed();
			break;
		case R.id.person_user_help_1:
			mIntent = new Intent(this, PersonUserHelpDetail.class);
			mIntent.putExtra("flag", 1);
			startActivity(mIntent);
			break;
		case R.id.person_user_help_2:
			mIntent = new Intent(this, PersonUserHelpDetail.class);
			mIntent.putExtra("flag", 2);
			startActivity(mIntent);
			break;
		case R.id.person_user_help_3:
			mIntent = new Intent(this, PersonUserHelpDetail.class);
			mIntent.putExtra("flag", 3);
			startActivity(mIntent);
			break;

		default:
			break;
		}
	}

}
