/*
 * Shows the details of one themed activity whose id arrives in the launching Intent. onCreate
 * reads the extras and findViews binds the views, recolours the header when libType is 2, wires
 * the clicks and starts a background fetch. The fetch's onPostExecute stores the server fields and
 * calls initData to fill the screen. The share, poster and library-list clicks read those same
 * fields, so they see nulls if tapped before the reply arrives.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.constants.Common;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.popwindow.SharePopWindow;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

/**
 * 主题活动详情页
 */

public class ThemeActivity extends Activity implements
		android.view.View.OnClickListener {
	public static final String TAG = "ThemeActivity";
	private Button theme_back_btn;
	private Button theme_share_btn;
	private RelativeLayout see_library_rl;
	/** 主题活动标题 */
	private TextView theme_name_text;
	/** 主题活动图片 */
	private ImageView theme_img;
	/** 主题活动时间 */
	private TextView theme_time_text;
	/** 主题活动内容 */
	private TextView theme_activity_content;
	/** 主题活动ID */
	String activityId;
	/**
	 * Created in the task's onPreExecute and dismissed at the start of onPostExecute, so the
	 * loading dialog covers exactly one request.
	 */
	private DialogUtils mDailogUtils;
	private String title;
	private String type;
	private String content;
	private String inLibName;
	private String startTime;
	private String endTime;
	private String poster;
	private String posterUrl;
	private SharePopWindow pop;
	/** 书库类型：机构、公共  */
	private int libType; // libType == 2 表示机构

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_activity_detatil_layout);
		// onCreate needs the launching Intent to carry extras. A missing "type" extra makes getInt
		// return 0, which keeps the default styling.
		Bundle bundle=getIntent().getExtras();
		activityId=bundle.getString("activityId");
		libType = bundle.getInt("type");
		Log.i(TAG,"activityId = "+activityId);
		findViews();
	}

	private void findViews() {
		theme_back_btn = (Button) findViewById(R.id.theme_back_btn);
		theme_share_btn = (Button) findViewById(R.id.theme_share_btn);
		theme_name_text = (TextView) findViewById(R.id.theme_name_text);
		theme_img = (ImageView) findViewById(R.id.theme_img);
		theme_time_text = (TextView) findViewById(R.id.theme_time_text);
		theme_activity_content = (TextView) findViewById(R.id.theme_activity_content);
		see_library_rl = (RelativeLayout) findViewById(R.id.see_library_rl);
		// Only the value 2 switches the back button, title bar, title text, share button and
		// library bar to the alternate colours.
		if(libType == 2){
			theme_back_btn.setBackgroundResource(R.drawable.employee_left_btn);
			findViewById(R.id.title_rl).setBackgroundResource(R.color.qiye_title_bg);
			((TextView) findViewById(R.id.theme_title_text)).setTextColor(Color.WHITE);
			theme_share_btn.setBackgroundResource(R.drawable.button_share_company);
			see_library_rl.setBackgroundResource(R.color.qiye_title_bg);
		}
		see_library_rl.setOnClickListener(this);
		theme_back_btn.setOnClickListener(this);
		theme_share_btn.setOnClickListener(this);
		theme_img.setOnClickListener(this);
		// Started after every view is bound, because onPostExecute calls initData, which writes
		// into those views.
		new ThemeActivityDetailTask().execute();
	}

	/* 初始化数据 */
	private void initData() {
		theme_name_text.setText(title);
		// The line count is read right after setText; a title of two or more lines is left-aligned
		// instead of keeping its layout gravity.
		if(theme_name_text.getLineCount()>=2){
			theme_name_text.setGravity(Gravity.LEFT);
		}
		// Start and end times are shown exactly as the server sent them, joined by a fixed
		// connecting character.
		theme_time_text.setText(startTime + "至" + endTime);
		theme_activity_content.setText(content);
		ImageLoader.getInstance().displayImage(posterUrl, theme_img);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.theme_back_btn:
			finish();
			break;
		case R.id.theme_share_btn:
			// Built from the loaded fields; before the fetch finishes, title and the times
			// concatenate as "null".
			String shareText=title+"将于"+startTime+"到"+endTime+"举办啦，我在小书屋这里发现的，赶紧下载小书屋手机客户端，和我一起参加活动吧！"+"http://www.reader.example"+"/appdownload/";
			// Kept in a field so the onClick listener below can dismiss the same window it opened.
			pop = new SharePopWindow(this, onClick, shareText, posterUrl , 2, libType);
			pop.showAtLocation((View) findViewById(R.id.theme_share_btn),
					Gravity.CENTER, 0, 0);
			break;
		case R.id.theme_img:
			Intent it = new Intent(this  ,  ShowActivityPic.class);
			it.putExtra("url", posterUrl);
			startActivity(it);
			break;
		case R.id.see_library_rl:
			// These statics are shared with ThemeActivityList, which reads themeActivityTitle for
			// its header.
			Common.themeActivityId = activityId;
			Common.themeActivityTitle = title;
			// 初始化主题列表的查询条件
			ThemeActivityList.areaId = Common.areaId;
			ThemeActivityList.theme_distance = "0";
			ThemeActivityList.theme_distance_text = "全城";
			Intent intent = new Intent(this, ThemeActivityList.class);
			intent.putExtra("activityId", activityId);
			intent.putExtra("type", libType);
			startActivity(intent);
		default:
			break;
		}
	}
	/**
	 * Handed to SharePopWindow as its click callback; it only closes the window stored in pop.
	 */
	private View.OnClickListener onClick =new View.OnClickListener(){
		public void onClick(View v){
			pop.dismiss();
		}	
	};

	@Override
	public void onResume() {
		super.onResume();
		// The begin calls here and the end calls in onPause use the same string resource,
		// bracketing the time the screen is visible.
		WorkbenchUtiles.youMentUploadIdBegin(getResources()
				.getString(R.string.youmeng83));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources()
				.getString(R.string.youmeng83));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
	class ThemeActivityDetailTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() { 
			super.onPreExecute();
			mDailogUtils = new DialogUtils(ThemeActivity.this);
			mDailogUtils.setResId(R.string.get_data);
			mDailogUtils.show();
		}
		@Override
		protected String doInBackground(Void... params) {
			Log.i(TAG,"activityId = "+activityId);
			// The activity id is appended to the request path; an empty or null reply is handled
			// as a failure in onPostExecute.
			return HttpUtils.getHttp(
					ThemeActivity.this,
					"https://api.reader.example/ThemeOrSingleActivity/ThemeActivity/" + activityId, 600L);
		}

		@Override
		protected void onPostExecute(String result) {
			mDailogUtils.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(ThemeActivity.this, "获取主题活动数据失败");
			} else {
				JSONObject json = JSON.parseObject(result);
				// getIntValue yields 0 when the code is missing, so such a reply falls to the
				// error branch.
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					JSONObject oResultContent = json.getJSONObject("oResultContent");
					title = oResultContent.getString("ActivityTitle");
					type = oResultContent.getString("ActivityType");
					content = oResultContent.getString("ActivityContent");
					inLibName = oResultContent.getString("InLibraryName");
					startTime = oResultContent.getString("StartTime");
					endTime = oResultContent.getString("EndTime");
					poster = oResultContent.getString("ActivityPoster");
					// The poster path from the reply is appended to the site host to form the
					// image address used for display, sharing and the full-size view.
					posterUrl = "http://www.reader.example" + poster;
					initData();
				} else {
					// Any code other than 200 shows the server's message text and leaves the
					// screen empty.
					ToastUtils.show(ThemeActivity.this,json.getString("sResultMsgCN"));
				
				}
			}
		}
	}
}
