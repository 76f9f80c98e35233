/*
 * Shows one password screen in two modes chosen by the flag extra. In mode 1 it tells the user to
 * check their mailbox, and when the email suffix is in a fixed table it offers a button that opens
 * that webmail page in AllWebView. In mode 2 it shows the user name and card id and takes a new
 * password typed twice. onCreate reads the extras, findView wires the views and picks the mode,
 * and onClick validates the input before ChangePasswordTask sends it. On success the task opens
 * one of two login screens, chosen by the returned LibraryId, and closes this one.
 */
package com.veltanix.reader.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.company.employee.activity.EmployeeLogin;
import com.veltanix.constants.Common;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.activity.AllWebView;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;

import java.util.HashMap;

/**
 * 
* @ClassName: ChangePsw 
* @Description: 修改密码界面
 */
public class ChangePsw extends Activity implements View.OnClickListener{
	
	public static final String TAG = "ChangePsw";

	private ImageView find_change_back;
	
	private TextView find_change_title;
	
	private TextView find_username;
	
	private TextView find_cardid;
	
	private Button find_psw_btn;
	
	private EditText new_psw_edit;
	
	private EditText again_psw_edit;
	
	private TextView login_email_text,line;
	
	private Button login_email_btn; 
	
	private String emailSuffix;
	
	private RelativeLayout find_phone_rl,rl_title_bar;
	
	private String cardId;
	
	/**
	 * 1 selects the mailbox-reminder mode and 2 the new-password form; any other value, including
	 * the 0 a missing extra reads as, leaves the layout's default visibility and title.
	 */
	private int flag;
	
	private String userName;
	
	private String userKey;
	
	/**
	 * Set only in mode 1 for a listed suffix, otherwise null; the mail button is hidden in both of
	 * those other cases, so it never starts AllWebView with a null url.
	 */
	private String emailUrl;
	
	/**
	 * 2 switches the title bar and buttons to the alternate colour and drawable set in findView.
	 */
	private int tag;
	
	BaseApp mApp;
	private DialogUtils mDialogUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.find_change_psw);
		
		mApp = (BaseApp)getApplication();
		
		Bundle bundle = getIntent().getExtras();
		flag = bundle.getInt("flag");
		emailSuffix = bundle.getString("emailSuffix");
		cardId = bundle.getString("cardId");
		userName = bundle.getString("userName");
		userKey = bundle.getString("userKey");
		tag = bundle.getInt("tag");
		
		findView();
		
	}
	
	private void findView(){
		find_change_back = (ImageView)findViewById(R.id.find_change_back);
		find_change_title = (TextView)findViewById(R.id.find_change_title);
		find_username = (TextView)findViewById(R.id.find_username);
		find_cardid = (TextView)findViewById(R.id.find_cardid);
		new_psw_edit = (EditText)findViewById(R.id.new_psw_edit);
		again_psw_edit = (EditText)findViewById(R.id.again_psw_edit);
		find_psw_btn = (Button)findViewById(R.id.find_psw_btn);
		login_email_text = (TextView)findViewById(R.id.login_email_text);
		login_email_btn = (Button)findViewById(R.id.login_email_btn);
		find_phone_rl = (RelativeLayout)findViewById(R.id.find_phone_rl);
		line = (TextView)findViewById(R.id.line);
		rl_title_bar = (RelativeLayout)findViewById(R.id.rl_title_bar);
		
		// Styling is applied before the mode branch, so it holds in either mode.
		if(tag == 2){
			rl_title_bar.setBackgroundResource(R.color.qiye_title_bg);
			find_change_back.setBackgroundResource(R.drawable.employee_left_btn);
			find_change_title.setTextColor(Color.WHITE);
			find_psw_btn.setBackgroundResource(R.drawable.employee_login_selsect);
			login_email_btn.setBackgroundResource(R.drawable.employee_login_selsect);
		}
		
		// Mode 1 hides every password-entry view and leaves only the mailbox hint and, if a URL is
		// found, the mail button.
		if(flag == 1){//找回密码
			find_change_title.setText("找回密码");
			find_username.setVisibility(View.GONE);
			find_cardid.setVisibility(View.GONE);
			new_psw_edit.setVisibility(View.GONE);
			again_psw_edit.setVisibility(View.GONE);
			find_psw_btn.setVisibility(View.GONE);
			find_phone_rl.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			
			// Matching is exact and case-sensitive, and each "vip." variant has its own entry; an
			// unlisted suffix hides the mail button instead of leaving it to pass a null URL.
			if (emailSuffix.equals("qq.com")) {
				emailUrl = "http://mail.qq.com";
			} else if (emailSuffix.equals("vip.qq.com")) {
				emailUrl = "http://vip.mail.qq.com";
			} else if (emailSuffix.equals("sina.com")) {
				emailUrl = "https://mail.sina.com.cn";
			} else if (emailSuffix.equals("vip.sina.com")) {
				emailUrl = "https://mail.sina.com.cn";
			} else if (emailSuffix.equals("163.com")) {
				emailUrl = "http://mail.163.com/";
			} else if (emailSuffix.equals("vip.163.com")) {
				emailUrl = "http://vip.163.com/";
			} else if (emailSuffix.equals("126.com")) {
				emailUrl = "http://mail.126.com/";
			} else if (emailSuffix.equals("vip.126.com")) {
				emailUrl = "http://vip.126.com/";
			} else if (emailSuffix.equals("sohu.com")) {
				emailUrl = "http://mail.sohu.com/";
			} else if (emailSuffix.equals("vip.sohu.com")) {
				emailUrl = "http://vip.sohu.com/";
			} else if (emailSuffix.equals("hotmail.com")) {
				emailUrl = "https://hotmail.com";
			} else if (emailSuffix.equals("vip.hotmail.com")) {
				emailUrl = "https://hotmail.com";
			} else if (emailSuffix.equals("outlook.com")) {
				emailUrl = "https://outlook.com";
			} else if (emailSuffix.equals("vip.outlook.com")) {
				emailUrl = "https://outlook.com";
			}else if (emailSuffix.equals("139.com")) {
				emailUrl = "http://mail.10086.cn/";
			} else if (emailSuffix.equals("vip.139.com")) {
				emailUrl = "http://vip.mail.10086.cn/";
			} else if (emailSuffix.equals("gmail.com")) {
				emailUrl = "https://mail.google.com/mail/?tab=wm";
			} else if (emailSuffix.equals("vip.gmail.com")) {
				emailUrl = "https://mail.google.com/mail/?tab=wm";
			} else if (emailSuffix.equals("189.com")) {
				emailUrl = "http://webmail30.189.cn/w2/";
			} else if (emailSuffix.equals("vip.189.com")) {
				emailUrl = "http://webmail30.189.cn/w2/";
			} else if (emailSuffix.equals("21cn.com")) {
				emailUrl = "http://mail.21cn.com/";
			} else if (emailSuffix.equals("vip.21cn.com")) {
				emailUrl = "http://mail.21cn.com/vip/";
			} else if (emailSuffix.equals("foxmail.com")) {
				emailUrl = "http://foxmail.com";
			} else if (emailSuffix.equals("vip.foxmail.com")) {
				emailUrl = "http://foxmail.com";
			}else{
				login_email_btn.setVisibility(View.GONE);
			}
			
		}else if(flag == 2){//重置密码
			// Mode 2 hides the mail hint and button and shows the account being reset.
			find_change_title.setText("重置新密码");
			login_email_text.setVisibility(View.GONE);
			login_email_btn.setVisibility(View.GONE);
			find_username.setText(userName);
			find_cardid.setText(cardId);
		}
		find_change_back.setOnClickListener(this);
		find_psw_btn.setOnClickListener(this);
		login_email_btn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.find_change_back:
				finish();
				break;
				
			case R.id.find_psw_btn:
				// isEmpty checks the raw text, so a field holding only spaces passes here and
				// becomes an empty string after trim.
				if(!TextUtils.isEmpty(new_psw_edit.getText())&&!TextUtils.isEmpty(again_psw_edit.getText())){
					
					String password = new_psw_edit.getText().toString().trim();
					String passwordAgain = again_psw_edit.getText().toString().trim();
					
					// Both values are trimmed first, so " abc" and "abc" count as identical.
					if(!password.equals(passwordAgain)){
						ToastUtils.show(this, R.string.password_not_identical);
						return;
					}
					
					if(! Common.checkPwd(password)){
						ToastUtils.show(ChangePsw.this, "密码不能包含特殊字符");
						return;
					}
					
					// trim has already removed outer spaces, so this loop only catches inner ones:
					// "ab cd" is rejected, while "abcd " was trimmed to "abcd" and passes.
					char[] pwdChar=password.toCharArray();
					boolean isSpacing=false;
					for(int i=0;i<pwdChar.length;i++){
						if(' '==pwdChar[i]){
							isSpacing=true;
						}
					}
					if(isSpacing){
						ToastUtils.show(ChangePsw.this, "密码不能输入空格");
						return;
					}

					// cardId and userKey travel both in the URL path and in this map; the trimmed
					// password is the value sent.
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("CardId", cardId);
					params.put("UserKey", userKey);
					params.put("PassWord", password);
					
					new ChangePasswordTask("https://api.reader-service.example/ModifyPassWordToMobilephone/ModifyPassWordToMobilephone/"+cardId+"/"+userKey).execute(params);
					
	        	}else{
	        		ToastUtils.show(ChangePsw.this, R.string.pwd_null_tip);
	        	}
				break;
				
			case R.id.login_email_btn:
				Intent intent = new Intent(ChangePsw.this, AllWebView.class);
				intent.putExtra("url", emailUrl);
				startActivity(intent);
				break;
			
		}
	}
	
	/**
	 * Sends the password-change request off the main thread and decides where the user goes next
	 * from the JSON reply.
	 */
	class ChangePasswordTask extends AsyncTask<HashMap<String, String>, Void,String>{
		
		private String url;
		
		public ChangePasswordTask(String url){
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			// Kept in the activity field so onPostExecute can dismiss the same dialog.
			mDialogUtils = new DialogUtils(ChangePsw.this) ;
			mDialogUtils.setResId(R.string.please_wait) ;
			mDialogUtils.show() ;
			super.onPreExecute();
		}
		
		
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			return HttpUtils.request(url, params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss() ;
			Log.i(TAG, "loginResult = " + result) ;
			super.onPostExecute(result);
			// A null or empty reply is treated as a network failure and shows the generic failure
			// message.
			if(TextUtils.isEmpty(result)){
				ToastUtils.show(ChangePsw.this, R.string.change_pwd_fail);
			}else{	
				JSONObject json = JSON.parseObject(result);
				// getIntValue returns 0 when the key is absent, so a reply without iResultCode
				// also takes this branch and shows the server's sResultMsgCN text.
				if(json.getIntValue("iResultCode") != 200){
					ToastUtils.show(ChangePsw.this, json.getString("sResultMsgCN"));
				}else{
					JSONObject obj = json.getJSONObject("oResultContent");
					// A nonzero LibraryId selects the employee login; 0, which includes a missing
					// key, selects the ordinary login.
					int libId = obj.getIntValue("LibraryId");
					
					ToastUtils.show(ChangePsw.this, R.string.change_pwd_success);
					// Static flag set for the login screen that opens next to read.
					Common.isRegister = true;//区分是注册，还是普通登录
					
					Intent intent;
					
					if(libId != 0){
						Common.qiyeLoginFlag = true;//区分企业登录标识
						intent = new Intent(ChangePsw.this, EmployeeLogin.class);
						intent.putExtra("type", "1");
						intent.putExtra("phoneNumber", cardId);
					}else{
						intent = new Intent(ChangePsw.this, LoginActivity.class);
						intent.putExtra("type", "1");
					}
					
					// Runs after either branch, so whichever login screen opens receives userName
					// under phoneNumber.
					intent.putExtra("phoneNumber", userName);
					startActivity(intent);
					// Finishing removes this screen, so Back from the login screen does not return
					// to the reset form.
					finish();
				}
			}
		}
	}
	
}
