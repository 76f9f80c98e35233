/*
 * Displays a read-only detail page for a SingleAndThemeActivity passed as the Serializable "item"
 * extra. init binds six text views and fills them from the item, then sets the header title, hides
 * the right-hand header image and wires the back button.
 */
package com.veltanix.workbench.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.TomatoApplication;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.entity.SingleAndThemeActivity;

public class WorkbenchSingleActivityDetails extends Activity implements View.OnClickListener {
	private SingleAndThemeActivity item;
	/**
	 * This title field holds the activity-title view, not the page header.
	 */
	private TextView title,state;
	private TomatoApplication mApp;
	private TextView type;
	private TextView content;
	private TextView phone;
	private TextView name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbench_singleactivity_details);
		// A missing extra gives null here, and init then leaves the six fields unfilled.
		item = (SingleAndThemeActivity) getIntent().getSerializableExtra("item");

		init();

	}

	public void init() {
		mApp = (TomatoApplication) getApplication();
		phone = (TextView) findViewById(R.id.workbench_singleactivity_details_phone);
		content = (TextView) findViewById(R.id.workbench_singleactivity_details_content);
		name = (TextView) findViewById(R.id.workbench_singleactivity_details_name);
		type = (TextView) findViewById(R.id.workbench_singleactivity_details_type);
		title = (TextView) findViewById(R.id.workbench_singleactivity_details_title);
		state = (TextView) findViewById(R.id.workbench_singleactivity_details_state);
		// Without an item, only the header setup below runs.
		if (item != null) {
			phone.setText(item.getContacterPhoneNum());
			content.setText(item.getActivityContent());
			name.setText(item.getContacter());
			type.setText(item.getActivityType());
			title.setText(item.getActivityTitle());
			state.setText(item.getAuditState());
		}
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		// This local title shadows the field, so the header text is set without overwriting the
		// activity title shown above.
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("单体活动申请详情");
		findViewById(R.id.title_left_button).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_left_button:
			WorkbenchSingleActivityDetails.this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// These calls pair with the End calls in onPause using the same youmeng44 string.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng44));
		WorkbenchUtiles.youMentTimeBegin(WorkbenchSingleActivityDetails.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng44));
		WorkbenchUtiles.youMentTimeEnd(WorkbenchSingleActivityDetails.this);
	}
}
