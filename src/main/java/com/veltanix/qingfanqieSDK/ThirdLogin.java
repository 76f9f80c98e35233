/*
 * Shows a stored account and hands its credentials back to the calling activity. At startup it
 * reads cardId, userKey and name from the "login" preferences; if any is missing it opens
 * ChangeAccount, otherwise it fetches the user's info with UpdateInfo. Only a 200 reply from that
 * fetch makes the login button clickable, and tapping the button returns CardID, UserKey and
 * UserName with RESULT_OK. ChangeAccount replies with result code 222 and the same three values,
 * which replace the current ones and start a fresh fetch.
 */
package com.veltanix.qingfanqieSDK;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.http.HttpConnect;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import org.taptwo.android.widget.CircularImage;

/**提供授权登陆并更新信息，外部引用时候使用此类
 *
 */
public class ThirdLogin extends Activity implements View.OnClickListener {
	@ViewInject(R.id.mainscreen)
	private View mainscreen;
	@ViewInject(R.id.thirdlogin_cardid)
	private TextView cardID;
	@ViewInject(R.id.thirdlogin_username)
	private TextView userName;
	@ViewInject(R.id.thirdlogin_image)
	private CircularImage head_image;
	@ViewInject(R.id.thirdlogin_login)
	private Button login;
	@ViewInject(R.id.title_text)
	private TextView titleTextView;
	
	/**加载弹出框*/
	private ProgressDialog dialog;
	/**是否因没有登陆信息而自动打开切换账号页面*/
	private int flag = 0;
	
	/**存储信息的sp*/
	private SharedPreferences loginSp;
	/**
	 * The three info_ fields hold the account in use; onClick and onActivityResult accept it only
	 * when all three are non-null, and UpdateInfo builds its URL from the first two.
	 */
	private String info_cardID;
	private String info_userKey;
	private String info_userName;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thirdlogin1);
		ViewUtils.inject(this);
		init();
	}
	
	private void init() {
		loginSp = getSharedPreferences("login", MODE_PRIVATE);
		dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		mainscreen.setOnClickListener(this);
		login.setOnClickListener(this);
		// The button starts disabled and is enabled only after UpdateInfo gets result code 200.
		login.setClickable(false);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		findViewById(R.id.thirdlogin_changeaccount).setOnClickListener(this);
		
		titleTextView.setText("第三方授权登陆测试");
		
		info_cardID = loginSp.getString("cardId", null);
		info_userKey = loginSp.getString("userKey", null);
		info_userName = loginSp.getString("name", null);
		
		if (info_cardID == null || info_userKey == null || info_userName == null) {
			// flag 1 marks that ChangeAccount was opened because no account was stored, so backing
			// out of it closes this screen too.
			flag = 1;
			Intent intent = new Intent(this, ChangeAccount.class);
			startActivityForResult(intent, 222);
		} else {
			cardID.setText("卡号：" + info_cardID);
			userName.setText("账号：" + info_userName);
			new UpdateInfo().execute();
		}
	}
	
	@Override
	public void onClick(View v) {
		WorkbenchUtiles.closeSoftKeyboard(this, mainscreen);
		switch (v.getId()) {
		case R.id.title_left_button:
			onBackPressed();
			break;
		case R.id.thirdlogin_changeaccount:
			Intent intent = new Intent(this, ChangeAccount.class);
			startActivityForResult(intent, 222);
			break;
		case R.id.thirdlogin_login:
			if (info_cardID != null && info_userKey != null && info_userName != null) {
				setResult(Activity.RESULT_OK, new Intent().putExtra("CardID", info_cardID).putExtra("UserKey", info_userKey).putExtra("UserName", info_userName));
				finish();
			} else {
				ToastUtils.show(ThirdLogin.this.getApplication(), "数据出错，请重新刷新");
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must be 222: the request code identifies ChangeAccount, and 222 is the only
		// result code it sets on success.
		if (requestCode == 222 && resultCode == 222) {
			info_cardID = data.getStringExtra("cardID");
			info_userKey = data.getStringExtra("userKey");
			info_userName = data.getStringExtra("userName");
			if (info_cardID != null && info_userKey != null && info_userName != null) {
				flag = 0;
				cardID.setText("卡号：" + info_cardID);
				userName.setText("账号：" + info_userName);
				new UpdateInfo().execute();
			}
		} else if (requestCode == 222 && flag == 1) {
			finish();
		}
	}
	
	class UpdateInfo extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The card number and user key go into the URL path; every start of UpdateInfo comes
			// after both were checked non-null.
			String url = "https://api.bookclub.example/Member/Info/GetUserInfo/" + info_cardID + "/" + info_userKey;
			return HttpConnect.doGet(url);
		}
		
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(
						ThirdLogin.this.getApplication(),
						R.string.workbench_failrequest);
				login.setBackgroundResource(R.color.deep_gray);
				login.setClickable(false);
			} else {
				JSONObject json = JSON.parseObject(result);
				int iResultCode = json.getIntValue("iResultCode");
				if (iResultCode == 200) {
					JSONObject obj = json
							.getJSONObject("oResultContent");
					ImageLoader.getInstance()
							.displayImage(
									"http://www.bookclub.example/"
											+ obj.getString("Face"),
											head_image);
					login.setBackgroundResource(R.drawable.collect_book);
					login.setClickable(true);
				} else if (iResultCode == 5000) {
					login.setBackgroundResource(R.color.deep_gray);
					login.setClickable(false);
					Intent intent = new Intent(ThirdLogin.this, ChangeAccount.class);
					startActivityForResult(intent, 222);
				} else {
					login.setBackgroundResource(R.color.deep_gray);
					login.setClickable(false);
					ToastUtils.show(
							ThirdLogin.this.getApplication(),
							"数据出错，请重新授权");
				}
			}
		}
	}

}
