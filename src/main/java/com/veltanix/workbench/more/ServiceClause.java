/*
 * Static terms-of-service screen that sets its title and hides the right title-bar icon. The left
 * button closes the activity.
 */
package com.veltanix.workbench.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.tomato.R;

public class ServiceClause extends  Activity {
	private ImageView cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_clause_layout);
		// The layout's shared title bar includes a right image, which this screen does not use.
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		cancel = (ImageView) findViewById(R.id.title_left_button);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.service_clause_text);
		// Closing calls finish() directly instead of going through back handling.
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
