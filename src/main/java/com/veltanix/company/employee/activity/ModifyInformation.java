/*
 * Edits one employee field (real name, sex, job number or position), chosen by the numeric "flag"
 * extra, and saves it to the server. onCreate wires the views, and initData reads the extras into
 * `type`, shows either the text box or the two sex checkboxes, and prefills them. Tapping save
 * calls setParams, which checks the input and starts a SaveTask for that type's endpoint. On a
 * success code, intent() sets a type-specific result code and closes the screen; failures show a
 * toast and leave the screen open.
 */
package com.veltanix.company.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.http.HttpUtils;
import com.veltanix.utils.ToastUtils;

import java.util.HashMap;

public class ModifyInformation extends Activity implements View.OnClickListener{
	
	/**标题栏布局*/
	private RelativeLayout layout_title_rl;
	
	/**标题文字*/
	private TextView real_title;
	
	/**保存文字*/
	private TextView save_textview;
	
	/**返回按钮*/
	private ImageView cancel;
	
	/**输入框*/
	private EditText real_name_text;
	
	/**选中后的性别*/
	String sex;
	
	/**性别布局*/
	private RelativeLayout choose_sex_b,choose_sex_g;
	
	/**控件*/
	private TextView line_1;
	
	/**checkbox控件*/
	private CheckBox checkbox_btn_boy,checkbox_btn_girl;
	
	/**BaseApp*/
	BaseApp mApp;
	
	/**
	 * Raw "flag" extra, kept as a string; `type` holds its parsed value.
	 */
	private String flag;
	private int type;//1-姓名、2-性别、3-工号、4-职位
	
	/**
	 * Tag for the server-response log line in SaveTask.
	 */
	public final String TAG = "ModifyInformation";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_name);
		mApp = (BaseApp)this.getApplication();
		// findView also calls initData, so the launching intent's extras are read and applied
		// during onCreate.
		findView();
	}
	/**实例化控件*/
	private void findView(){
		real_title = (TextView)findViewById(R.id.real_title);  
		save_textview = (TextView)findViewById(R.id.save_textview);
		cancel = (ImageView)findViewById(R.id.title_left_button);
		
		real_name_text = (EditText)findViewById(R.id.real_name_text);
		choose_sex_b = (RelativeLayout)findViewById(R.id.choose_sex_b);
		choose_sex_g = (RelativeLayout)findViewById(R.id.choose_sex_g);
		checkbox_btn_boy = (CheckBox)findViewById(R.id.checkbox_btn_boy);
		checkbox_btn_girl = (CheckBox)findViewById(R.id.checkbox_btn_girl);
		layout_title_rl = (RelativeLayout) findViewById(R.id.rl_title_bar);
		line_1 = (TextView)findViewById(R.id.line_1);
		layout_title_rl.setBackgroundResource(R.color.qiye_title_bg);
		cancel.setBackgroundResource(R.drawable.employee_left_btn);
		real_title.setTextColor(getResources().getColor(R.color.white));
		save_textview.setTextColor(getResources().getColor(R.color.white));
		// Runs before the click listeners are registered, so the screen is prefilled before save
		// or back can fire.
		initData();
		save_textview.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
	}
	private void initData(){
		Bundle bundle = getIntent().getExtras();
		flag = bundle.getString("flag");
		
		// Integer.valueOf throws NumberFormatException for a non-numeric flag; a number outside
		// 1–4 matches no case here, in setParams or in intent(), so save does nothing.
		type = Integer.valueOf(flag);
		// Types 1, 3 and 4 share the single text box and differ only in title and prefilled extra;
		// type 2 hides it and shows the checkbox rows instead.
		switch (type) {
		case 1:
			real_name_text.setVisibility(View.VISIBLE);
			choose_sex_b.setVisibility(View.GONE);
			choose_sex_g.setVisibility(View.GONE);
			line_1.setVisibility(View.GONE);
			real_name_text.setText(bundle.getString("name"));
			real_title.setText("真实姓名");
			break;
		case 2:
			real_name_text.setVisibility(View.GONE);
			choose_sex_b.setVisibility(View.VISIBLE);
			choose_sex_g.setVisibility(View.VISIBLE);
			line_1.setVisibility(View.VISIBLE);
			real_title.setText("性别");
			checkbox_btn_boy.setBackgroundResource(R.drawable.qiye_checkbox_select);
			checkbox_btn_girl.setBackgroundResource(R.drawable.qiye_checkbox_select);
			
			// A sex value matching neither literal gets the same state as the second branch: boy
			// checked, girl unchecked.
			if (bundle.getString("sex").equals("女")) {
				checkbox_btn_girl.setChecked(true);
				checkbox_btn_boy.setChecked(false);
			}else if (bundle.getString("sex").equals("男")) {
				checkbox_btn_boy.setChecked(true);
				checkbox_btn_girl.setChecked(false);
			}else{ 
				checkbox_btn_boy.setChecked(true);
				checkbox_btn_girl.setChecked(false);
			}
			
			// The two listeners make the boxes act like a radio pair: checking one unchecks the
			// other.
			checkbox_btn_boy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecking does not recheck the other box, so both can end up unchecked;
					// setParams handles that case.
					if (isChecked) {
						checkbox_btn_girl.setChecked(false);
					}
				}
			});
			
			checkbox_btn_girl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						checkbox_btn_boy.setChecked(false);
					}
				}
			});
			break;
		case 3:
			real_name_text.setVisibility(View.VISIBLE);
			choose_sex_b.setVisibility(View.GONE);
			choose_sex_g.setVisibility(View.GONE);
			line_1.setVisibility(View.GONE);
			real_name_text.setText(bundle.getString("jobNumber"));
			real_title.setText("工号");
			break;
		
		case 4:
			real_name_text.setVisibility(View.VISIBLE);
			choose_sex_b.setVisibility(View.GONE);
			choose_sex_g.setVisibility(View.GONE);
			line_1.setVisibility(View.GONE);
			real_name_text.setText(bundle.getString("position"));
			real_title.setText("职位");
			break;
		}
	}
	
	/**调用网络设置参数*/
	private void setParams(){
		// Each case sends CardId and UserKey plus one field, and also appends both ids as path
		// segments of the endpoint URL.
		switch (type) {
		case 1:
			Common.closeKeyboard(ModifyInformation.this);
			// The emptiness check runs on the untrimmed text but the value is trimmed when sent,
			// so input of only spaces passes here and is sent as an empty string.
			if (TextUtils.isEmpty(real_name_text.getText())) {
				ToastUtils.show(ModifyInformation.this, "真实姓名不能为空");
			}else{
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("CardId", mApp.getCardId());
				params.put("UserKey", mApp.getUserKey());
				params.put("RealName", real_name_text.getText().toString().trim());
				new SaveTask("https://api.app.example/Member/Midify/ModifyTheRealName/"+mApp.getCardId()+"/"+mApp.getUserKey())
				.execute(params);
			}
			break;
		case 2:
			// No keyboard close in this case because the text box is hidden for type 2.
			if (checkbox_btn_boy.isChecked()) {
				sex = "男";
			}else if (checkbox_btn_girl.isChecked()) {
				sex = "女";
			}else{
				ToastUtils.show(ModifyInformation.this, "请选择性别");
				// Returning here skips the request when neither box is checked.
				return;
			}
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("CardId", mApp.getCardId());
			params.put("UserKey", mApp.getUserKey());
			params.put("Sex", sex);
			new SaveTask("https://api.app.example/Member/Midify/ModifySex/"+mApp.getCardId()+"/"+mApp.getUserKey())
			.execute(params);
			break;
		case 3:
			Common.closeKeyboard(ModifyInformation.this);
			if (TextUtils.isEmpty(real_name_text.getText())) {
				ToastUtils.show(ModifyInformation.this, "工号不能为空");
			}else{
				HashMap<String, String> params1 = new HashMap<String, String>();
				params1.put("CardId", mApp.getCardId());
				params1.put("UserKey", mApp.getUserKey());
				params1.put("JobNumber", real_name_text.getText().toString().trim());
				new SaveTask("https://api.app.example/Member/Midify/ModifyTheJobNumber/"+mApp.getCardId()+"/"+mApp.getUserKey())
				.execute(params1);
			}
			break;
		case 4:
			Common.closeKeyboard(ModifyInformation.this);
			if (TextUtils.isEmpty(real_name_text.getText())) {
				ToastUtils.show(ModifyInformation.this, "职位不能为空");
			}else{
				HashMap<String, String> params2 = new HashMap<String, String>();
				params2.put("CardId", mApp.getCardId());
				params2.put("UserKey", mApp.getUserKey());
				params2.put("Position", real_name_text.getText().toString().trim());
				new SaveTask("https://api.app.example/Member/Midify/ModifyThePosition/"+mApp.getCardId()+"/"+mApp.getUserKey())
				.execute(params2);
			}
			break;
		}
	}
	
	/**加网络请求*/
	class SaveTask extends AsyncTask<HashMap<String, String>, Void, String>{
		/**
		 * Endpoint fixed per task; each AsyncTask instance can execute only once, so setParams
		 * creates a new one per save.
		 */
		String url;
		public SaveTask(String url) {
			this.url = url;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			// Only the first map passed to execute is sent.
			return HttpUtils.request(url, params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "real result = "+result);
			// An empty response and a non-200 iResultCode give the same toast, and the screen
			// stays open so the user can retry.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(ModifyInformation.this, "修改失败");
				
			}else{
				JSONObject object = JSONObject.parseObject(result);
				if (object.getIntValue("iResultCode") == 200) {
					intent();
				}else{
					ToastUtils.show(ModifyInformation.this, "修改失败");
				}
			}
		}
	}
	
	/**保存成功后返回结果*/
	private void intent(){
		Intent intent = new Intent(ModifyInformation.this,EmployeeInformation.class);
		// The returned intent carries no extras; the caller can tell which field changed only from
		// the result code.
		switch (type) {
		case 1:
			// RESULT_FIRST_USER is 1, so the codes are 7 for name, 4 for sex, 10 for job number
			// and 11 for position.
			setResult(Activity.RESULT_FIRST_USER+6,intent);
			finish();
			break;
		case 2:
			setResult(Activity.RESULT_FIRST_USER+3,intent);
			finish();
			break;
		case 3:
			setResult(Activity.RESULT_FIRST_USER+9,intent);
			finish();
			break;
		case 4:
			setResult(Activity.RESULT_FIRST_USER+10,intent);
			finish();
			break;
		}
	}
	
	
	/**失去焦点*/
	private void lostFocusable(){
		// Making the title focusable and giving it focus takes focus away from the text box.
		real_title.setFocusable(true);
		real_title.setFocusableInTouchMode(true);
		real_title.requestFocusFromTouch();
	}
	
	/**隐藏软键盘*/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only gets touches that no view consumed, so tapping blank space
		// hides the keyboard.
		InputMethodManager imm =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(real_name_text.getWindowToken(), 0);
		lostFocusable();
		return super.onTouchEvent(event);
	}
	
	/**监听点击事件*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaves without setResult, so the caller gets RESULT_CANCELED and no change.
		case R.id.title_left_button:
			Common.closeKeyboard(ModifyInformation.this);
			finish();
			break;
		case R.id.save_textview:
			setParams();
			break;
		}
		
	}
}
