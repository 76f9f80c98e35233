/*
 * Displays one mailbox message, with its title, post date and content, taken from the
 * MailBoxEntity passed in the intent, under a title bar with a back button. When BaseApp.LOGINFLAG
 * is 2, the title bar is switched to the company style after init has filled it.
 */
package com.veltanix.workbench.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.entity.MailBoxEntity;

public class MailBoxDetailFragment extends Activity {
	private String TAG = "MailBoxDetailFragment";
	private ImageView cover;
	private TextView mTitle;
	private TextView mDate;
	private TextView mContent;
	private Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailbox_detail_fragment);
		init();
		if (BaseApp.LOGINFLAG == 2) {
			WorkbenchUtiles.changeToCompanyTitle(this, null);
		}
	}

	private void init() {
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.title_text)).setText(R.string.detail);
		// The caller must put a MailBoxEntity under this key, because it is used without a null
		// check.
		MailBoxEntity entity = (MailBoxEntity) getIntent().getSerializableExtra("MailBoxEntity");
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(entity.getMessageTitle());
		mDate = (TextView) findViewById(R.id.date);
		mDate.setText(entity.getPostDate());
		mContent = (TextView) findViewById(R.id.content);
		mContent.setText(entity.getMessageContent());
	}

	@Override
    public void onResume() {
        super.onResume();
		// onPause passes the same string resource to the end call, so the begin and end calls are
		// paired by the same id.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng21));
		WorkbenchUtiles.youMentTimeBegin(this);
    }
	
	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng21));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}
