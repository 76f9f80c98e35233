/*
 * Shows one theme activity application passed in through the intent, and lets the manager submit
 * it again or open its poster full screen. onCreate reads the item extra, then init fills the
 * title bar, the text, the poster and the submit button from it. Tapping the button builds a
 * request URL from the application's manager and library ids plus the activity id, then runs
 * applyThemeActivity. On success that task posts message 1 to InLibraryActivitiesActivity's static
 * handler and closes this screen. getThemeActivity fills the same views from a server response
 * instead of the extra, and onResume and onPause wrap the visible time in paired WorkbenchUtiles
 * begin and end calls.
 */
package com.veltanix.workbench.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.TomatoApplication;
import com.veltanix.http.HttpConnect;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.entity.SingleAndThemeActivity;
import com.veltanix.workbench.fragment.InLibraryActivitiesActivity;

public class WorkbenchThemeDetails extends Activity implements View.OnClickListener{

	private TextView content,title,go;
	private ImageView cover;
	/**
	 * Set from the intent extra in onCreate; init and onClick both read it, so it must not be
	 * null.
	 */
	private SingleAndThemeActivity item;
	private String themeActivityId;
	private DialogUtils mDialogUtils;
	private TomatoApplication mApp;
	/**
	 * Only getThemeActivity writes this, with the same full poster URL it loads into cover.
	 */
	private String coverPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbench_theme_details);
		// The caller must pass a SingleAndThemeActivity under the "item" key; without it the
		// getActivityId call on the next line throws a NullPointerException.
		item = (SingleAndThemeActivity) getIntent().getSerializableExtra("item");
		themeActivityId = item.getActivityId();
		// Runs after item is assigned because init reads it right away.
		init();
	}
	
	public void init() {
		mApp = (TomatoApplication) getApplication();
		mDialogUtils = new DialogUtils(this);
		go = (TextView) findViewById(R.id.workbench_theme_details_go);
		content = (TextView) findViewById(R.id.workbench_theme_details_content);
		cover = (ImageView) findViewById(R.id.workbench_theme_details_cover);
		title = (TextView) findViewById(R.id.workbench_theme_details_title);
		cover.setOnClickListener(this);
		go.setText(item.getAuditState());
		// The listener is attached before the clickable state is set because setOnClickListener
		// makes a view clickable, which would undo a setClickable(false) made earlier.
		go.setOnClickListener(this);
		// An application still under review cannot be submitted again
		if (item.getAuditState().equals("审核中")) {
			go.setClickable(false);
		} else {
			go.setClickable(true);
		}
		title.setText(item.getActivityTitle());
		content.setText(item.getActivityContent());
		ImageLoader.getInstance().displayImage(
				"http://www.library-app.example" + item.getActivityPoster(),
				cover);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		((TextView)findViewById(R.id.title_text)).setText("主题活动申请详情");
		findViewById(R.id.title_left_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.workbench_theme_details_go:
			// The path segments are, in order, manager id, manager key, library id and activity
			// id; the task sends the request as a GET.
			String url = "https://api.library-app.example/InLibraryConsole/Activity" + "/" + "ApplyThemeActivity" + "/" +mApp.getManagerId() + "/" + mApp.getManagerKey()
			+ "/" + mApp.getInLibraryId() + "/" + item.getActivityId();
			new applyThemeActivity().execute(url);
			break;
		case R.id.workbench_theme_details_cover:
			// The cover stays hidden while the image screen is open, and onResume makes it visible
			// again when this screen returns.
			cover.setVisibility(View.INVISIBLE);
			Intent intent = new Intent(WorkbenchThemeDetails.this, ThemeDetailsImage.class);
			intent.putExtra("coverPath", "http://www.library-app.example" + item.getActivityPoster());
			startActivity(intent);
			break;
		case R.id.title_left_button:
			finish();
			break;
		}
	}

	class applyThemeActivity extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}
		@Override
		protected String doInBackground(String... params) {
			String json = HttpConnect.doGet(params[0]);
			return json;
		}
		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// When checkReturnCode returns true, the task stops here: no toast, no handler
			// message, and the screen stays open.
			if(WorkbenchUtiles.checkReturnCode(WorkbenchThemeDetails.this, result)){
				return;
			}
			ToastUtils.show(WorkbenchThemeDetails.this, R.string.workbench_string25);
			// Assumes InLibraryActivitiesActivity.handler is already set; if it is null, this line
			// throws after the toast and before finish.
			InLibraryActivitiesActivity.handler.sendEmptyMessage(1);
			finish();
		}
	}
	
	class getThemeActivity extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}
		@Override
		protected String doInBackground(String... params) {
			String json = HttpConnect.doGet(params[0]);
			return json;
		}
		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			if(WorkbenchUtiles.checkReturnCode(WorkbenchThemeDetails.this, result)){
				return;
			}
			// The body is parsed twice, because oResultContent is read as a string and then parsed
			// as its own JSON object.
			JSONObject obj = JSON.parseObject(result);
			int resultcode = obj.getIntValue("iResultCode");
			// Only result code 202 updates the views; any other code leaves them as init set them.
			if (resultcode == 202) {
				JSONObject oResultContent = JSON.parseObject(obj.getString("oResultContent"));
				title.setText(oResultContent.getString("ActivityTitle"));
				go.setText(oResultContent.getString("AuditState"));
				content.setText(oResultContent.getString("ActivityContent"));
				ImageLoader.getInstance().displayImage("http://www.library-app.example" + oResultContent.getString("ActivityPoster"), cover);
				coverPath = "http://www.library-app.example" + oResultContent.getString("ActivityPoster");
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		cover.setVisibility(View.VISIBLE);
		// Uses the same string resource as onPause so each begin call has a matching end call.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng41));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng41));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}
