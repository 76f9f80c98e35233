/*
 * Shows one inbox message in detail. Startup reads an ID and a tag from the intent extras,
 * restyles the title bar when tag is 2, then starts a background GET for that ID. When the reply
 * arrives, its JSON fills the title, date and body views. A progress dialog is created in the
 * task's onPreExecute and closed in onPostExecute, or in onDestroy if the task is still running.
 * That is why mTask and mDialogUtils are fields shared by the activity and the task.
 */
package com.veltanix.reader.activity.my;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.http.HttpConnect;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;

public class MessageDetail extends Activity {

	public static final String TAG = "MessageDetail";
	private TextView title;
	private String ID;
	private ImageView cancel;
	private TextView message_title;
	private TextView message_time;
	private TextView content_textview;
	private int tag;
	private RelativeLayout layout_title_rl;
	BaseApp mApp;
	private DialogUtils mDialogUtils;
	/**
	 * Held so onDestroy can cancel a request that has not finished yet.
	 */
	private GetMessageDetailTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail_layout);
		Bundle bundle=getIntent().getExtras();
		ID=bundle.getString("ID");
		tag=bundle.getInt("tag");//tag=2代表企业版
		mApp = (BaseApp) getApplication();
		findView();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here only while the task is unfinished, because a finished task
		// has already dismissed it in onPostExecute. mDialogUtils is non-null here, since
		// execute() runs onPreExecute synchronously inside onCreate.
		if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
			mTask.cancel(true);
			mDialogUtils.dismiss();
		}
		super.onDestroy();
	}

	private void findView() {
		cancel=(ImageView)findViewById(R.id.title_left_button);
		title=(TextView)findViewById(R.id.title_text);
		title.setText("信箱详情");
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		message_title=(TextView)findViewById(R.id.message_title);
		message_time=(TextView)findViewById(R.id.message_time);
		content_textview=(TextView)findViewById(R.id.content_textview);
		layout_title_rl=(RelativeLayout)findViewById(R.id.layout_title_rl);
		// Only tag 2 changes the title bar, switching to the alternate background, back button and
		// white text; every other value keeps the layout defaults.
		if(tag==2){
			//设置标题栏背景色
			layout_title_rl.setBackgroundResource(R.color.qiye_title_bg);
			cancel.setBackgroundResource(R.drawable.employee_left_btn);
			title.setTextColor(Color.WHITE);
		}
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The task is started only after all views are bound, because onPostExecute writes
		// straight into message_title, message_time and content_textview.
		mTask = new GetMessageDetailTask();
		mTask.execute();
	}
	
	class GetMessageDetailTask extends AsyncTask<Void, Void, String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils = new DialogUtils(MessageDetail.this);
			mDialogUtils.setResId(R.string.get_data);
			mDialogUtils.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String url = "https://api.bookapp.example/StandInsideLetter/GetOneLetter/" + ID;
			String result = HttpConnect.doGet(url);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogUtils.dismiss();
			// A null or empty body and an unparseable body both show the same connection toast.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(MessageDetail.this, R.string.check_intent);
			} else {
				JSONObject json;
				try {
					json = JSON.parseObject(result);
				} catch (JSONException e) {
					ToastUtils.show(MessageDetail.this, R.string.check_intent);
					return;
				}
				// getIntValue gives 0 when iResultCode is absent, so such a reply falls to the
				// else branch and toasts sResultMsgCN.
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					// Fields are read from oResultContent only on code 200.
					JSONObject obj=json.getJSONObject("oResultContent");
					message_title.setText(obj.getString("MeTitle"));
					message_time.setText(obj.getString("PostDate"));
					content_textview.setText(obj.getString("MessageCt"));
				} else {
					ToastUtils.show(MessageDetail.this,
							json.getString("sResultMsgCN"));
				}
			}
		}
	}
}
