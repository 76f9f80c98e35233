/*
 * Shows the details of one activity. onCreate reads the "activityId" and "type" extras, and a type
 * of 2 restyles the views with the company theme and turns off the library link.
 * SingActivityDetailTask then fetches the detail JSON behind a progress dialog and copies the
 * fields of oResultContent into strings. It builds the poster URL and lets initData fill the
 * views. Every click action reads those strings: sharing builds a message, the poster opens
 * ShowActivityPic, the library name opens InLibDetail and the address opens LibraryMapActivity.
 */
package com.veltanix.reader.activity.side;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.popwindow.SharePopWindow;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

public class SingleActivity extends Activity implements View.OnClickListener{

	public static final String TAG = "SingleActivity";
	
	private Button single_back_btn;
	private Button share_btn;
	private TextView single_activity_name;
	private TextView single_lib_name;
	private TextView single_activity_type;
	private TextView single_address;
	private TextView single_activity_time;
	private TextView single_activity_content;
	private ImageView single_activity_post;
	
	/**
	 * These detail fields stay null until a 200 response arrives; clicks made before that pass
	 * null values along.
	 */
	private String endTime;
	private String startTime;
	private String position;
	private String acAreaId;
	private String acPoster;
	private String acContent;
	private String acType;
	private String acTitle;
	private String libId;
	private String acPosterUrl;
	private String libName;
	private String address;
	
	private DialogUtils mDailogUtils;
	/**
	 * Appended to the request path in SingActivityDetailTask.
	 */
	String activityId;
	private SharePopWindow pop;
	/**
	 * 2 selects the company theme; the value is also passed to the share popup and the map screen.
	 */
	private int type;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View  parentView= inflater.inflate(R.layout.activity_single_layout,null);
		           
		setContentView(parentView);
		Bundle bundle = getIntent().getExtras();
		activityId = bundle.getString("activityId");
		// Bundle.getInt returns 0 when "type" is absent, which leaves the default theme.
		type = bundle.getInt("type");
		Log.i(TAG, "Single Type = " + type);
		findViews();
		new SingActivityDetailTask().execute();
	}
	
	private void findViews() {
		single_back_btn = (Button) findViewById(R.id.single_back_btn);
		share_btn = (Button) findViewById(R.id.single_share_btn);
		single_activity_name = (TextView) findViewById(R.id.single_activity_name);
		single_activity_post = (ImageView) findViewById(R.id.single_activity_post);
		single_lib_name = (TextView) findViewById(R.id.single_lib_name);
		single_activity_type = (TextView) findViewById(R.id.single_activity_type);
		single_address = (TextView) findViewById(R.id.single_address);
		single_activity_time = (TextView) findViewById(R.id.single_activity_time);
		single_activity_content = (TextView) findViewById(R.id.single_activity_content);
		
		single_back_btn.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		single_lib_name.setOnClickListener(this);
		single_address.setOnClickListener(this);
		single_activity_post.setOnClickListener(this);
		
		if (type == 2) {
			findViewById(R.id.single_back_btn).setBackgroundResource(R.drawable.employee_left_btn);
			findViewById(R.id.title_rl).setBackgroundResource(R.color.qiye_title_bg);
			((TextView)findViewById(R.id.theme_title_text)).setTextColor(Color.WHITE);
			findViewById(R.id.line).setBackgroundResource(R.drawable.line_blue_divider);
			share_btn.setBackgroundResource(R.drawable.button_share_company);
			single_lib_name.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_inlibrary_company), null, null, null);
			single_activity_type.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_activity_type_company), null, null, null);
			single_address.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_positon_company), null, null, null);
			single_activity_time.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_activity_time_company), null, null, null);
			
			// This has to come after setOnClickListener above, because setting a click listener
			// makes the view clickable again.
			single_lib_name.setClickable(false);
		}
	}

		/**
		 * Runs only after a 200 response has filled the fields; the time line joins start and end
		 * time with the "至" separator.
		 */
		private void initData() {
			single_activity_name.setText(acTitle);
			single_lib_name.setText(libName);
			single_activity_type.setText(acType);
			single_address.setText(address);
			single_activity_time.setText(startTime + "至" + endTime);
			single_activity_content.setText(acContent);
			ImageLoader.getInstance().displayImage(acPosterUrl, single_activity_post);
		}
		
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.single_back_btn:
			finish();
			break;
		case R.id.single_share_btn:
			// The fields are concatenated as they stand, so tapping before the details load puts
			// the text "null" into the message.
			String content = acTitle + "将于" + startTime + "到" + endTime + "在" + libName + "举办啦，我在青番茄这里发现的，赶紧下载青番茄手机客户端，和我一起参加活动吧！" + "http://www.reader.example" + "/appdownload/";
			// The onClick listener passed here only dismisses the popup.
			pop = new SharePopWindow(this, onClick, content, acPosterUrl,2,type);
			pop.showAtLocation((View) findViewById(R.id.single_share_btn), Gravity.CENTER, 0, 0);
			break;
		case R.id.single_activity_post:
			Intent intent = new Intent(SingleActivity.this, ShowActivityPic.class);
			// ShowActivityPic.onCreate reads this "url" extra and shows it as its only page.
			intent.putExtra("url", acPosterUrl);
			startActivity(intent);
			break;
		case R.id.single_lib_name:
			// Skipped while libId is empty or null, for example before the details load, and never
			// reached for type 2 because the view is not clickable.
			if(!TextUtils.isEmpty(libId)){
				this.intent = new Intent(SingleActivity.this, InLibDetail.class);
				this.intent.putExtra("type", 1);
				this.intent.putExtra("libId", libId);
				startActivity(this.intent);
			}
			break;
		case R.id.single_address:
			// Unlike the library link, this opens even when libId is still null.
			this.intent = new Intent(this, LibraryMapActivity.class);
			this.intent.putExtra("libraryId", libId);
			this.intent.putExtra("libraryName", libName);
			this.intent.putExtra("type", type);
			this.intent.putExtra("libraryPosition", position);
			startActivity(this.intent);
			break;
		}
	}

	//实现自己的事件 
	  	private View.OnClickListener onClick = new View.OnClickListener(){
	  	  @Override
	  	  public void onClick(View view) {
	  	    pop.dismiss();
	  	  }
	  	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Begin calls are paired with the end calls in onPause, which use the same string
		// resource.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng82));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng82));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
	
	//获取单体活动详情
	class SingActivityDetailTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created on the UI thread before the request and dismissed first thing
			// in onPostExecute, whatever the result.
			mDailogUtils = new DialogUtils(SingleActivity.this);
			mDailogUtils.setResId(R.string.get_data);
			mDailogUtils.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			Log.i(TAG, "activityId = " + activityId);
			String path="https://api.reader.example/ThemeOrSingleActivity/SingleActivity/"+activityId;
			return HttpUtils.getHttp(SingleActivity.this,path, 600L);
		}

		@Override
		protected void onPostExecute(String result) {
			mDailogUtils.dismiss();
			// An empty or null result only shows a toast, and the detail fields stay null.
			if(TextUtils.isEmpty(result)){
				ToastUtils.show(SingleActivity.this, "获取单体活动详情失败");
			}else {
				JSONObject SingActivityDetailJson=JSON.parseObject(result);
				Log.i(TAG,"SingActivityDetailJson = "+SingActivityDetailJson);
				int iResultCode = SingActivityDetailJson
						.getIntValue("iResultCode");
				if (iResultCode == 200) {
					JSONObject oResultContent=SingActivityDetailJson.getJSONObject("oResultContent");
					acTitle=oResultContent.getString("ActivityTitle");
					Log.i(TAG,"acTitle = " + acTitle);
					acType=oResultContent.getString("ActivityType");
					acContent=oResultContent.getString("ActivityContent");
					libName=oResultContent.getString("InLibraryName");
					libId=oResultContent.getString("InLibraryId");
					startTime=oResultContent.getString("StartTime");
					endTime=oResultContent.getString("EndTime");
					acPoster=oResultContent.getString("ActivityPoster");
					address = oResultContent.getString("Address");
					acAreaId = oResultContent.getString("AreaId");
					position = oResultContent.getString("Position");
					// ActivityPoster is appended to a fixed host prefix, so the server must send
					// it as a path.
					acPosterUrl = "http://www.reader.example" + acPoster;
					initData();
				} else {
					// Any code other than 200 shows the server's sResultMsgCN text, and the views
					// keep their layout defaults.
					ToastUtils.show(SingleActivity.this,SingActivityDetailJson.getString("sResultMsgCN"));
				}
			}
		}
		
	}
}
