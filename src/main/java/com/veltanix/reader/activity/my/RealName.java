/*
 * Lets the user edit either their real name or their sex, depending on the "flag" string in the
 * launching intent's extras. The value "1" selects name editing; any other value selects sex
 * editing. findView shows the matching widgets and prefills them from the extras. onClick
 * validates the input and starts a SaveTask, which posts it to the server with the app's card id
 * and user key. When the server answers with code 200, the activity returns a result code to its
 * caller and closes.
 */
package com.veltanix.reader.activity.my;

import android.app.Activity;
import android.content.Context;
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

public class RealName extends Activity implements View.OnClickListener {
	public final String TAG = "RealName";
	private ImageView title_left_button;
	private TextView real_title;
	private EditText real_name_text;
	private RelativeLayout choose_sex_b, choose_sex_g;
	private CheckBox checkbox_btn_boy;
	private CheckBox checkbox_btn_girl;
	BaseApp mApp;
	/**
	 * Holds the sex value chosen on the last save, which is then sent as the "Sex" parameter.
	 */
	String sex;
	/**
	 * Overwritten with the raw extra on every flag() call; flag() never reads it back.
	 */
	String flag;
	private TextView line_1, save_textview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_name);
		mApp = (BaseApp) getApplication();
		findView();

	}

	private void findView() {
		real_title = (TextView) findViewById(R.id.real_title);

		save_textview = (TextView) findViewById(R.id.save_textview);
		title_left_button = (ImageView) findViewById(R.id.title_left_button);
		real_name_text = (EditText) findViewById(R.id.real_name_text);
		choose_sex_b = (RelativeLayout) findViewById(R.id.choose_sex_b);
		choose_sex_g = (RelativeLayout) findViewById(R.id.choose_sex_g);

		checkbox_btn_boy = (CheckBox) findViewById(R.id.checkbox_btn_boy);
		checkbox_btn_girl = (CheckBox) findViewById(R.id.checkbox_btn_girl);

		line_1 = (TextView) findViewById(R.id.line_1);
		// The mode is read from the intent here and read again in onClick and onPostExecute, so
		// all three agree as long as the intent is unchanged.
		if (flag()) {
			// 点击的是真实姓名
			choose_sex_b.setVisibility(View.GONE);
			choose_sex_g.setVisibility(View.GONE);
			line_1.setVisibility(View.GONE);
			real_name_text.setVisibility(View.VISIBLE);
			Bundle bundle = getIntent().getExtras();
			// Requires the intent to carry extras; the "name" extra only prefills the field.
			real_name_text.setText(bundle.getString("name"));
			real_title.setText("真实姓名");
		} else {
			// 点击的是性别
			choose_sex_b.setVisibility(View.VISIBLE);
			choose_sex_g.setVisibility(View.VISIBLE);
			line_1.setVisibility(View.VISIBLE);
			real_name_text.setVisibility(View.GONE);
			real_title.setText("性别");
			Bundle bundle = getIntent().getExtras();
			// Requires a non-null "sex" extra, which is compared with the two literal values.
			if (bundle.getString("sex").equals("女")) {
				checkbox_btn_girl.setChecked(true);
				checkbox_btn_boy.setChecked(false);
			} else if (bundle.getString("sex").equals("男")) {
				checkbox_btn_boy.setChecked(true);
				checkbox_btn_girl.setChecked(false);
			} else {
				checkbox_btn_boy.setChecked(true);
				checkbox_btn_girl.setChecked(false);
			}
		}

		save_textview.setOnClickListener(this);
		title_left_button.setOnClickListener(this);
		// These two listeners only clear the other box when one is checked. Unchecking a box
		// leaves both unchecked, which the save path handles with a prompt.
		checkbox_btn_boy
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							checkbox_btn_girl.setChecked(false);
						}

					}
				});
		checkbox_btn_girl
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							checkbox_btn_boy.setChecked(false);
						}

					}
				});
	}

	/**
	 * Returns true only for the exact string "1"; for example "01" or "" selects sex mode.
	 */
	private boolean flag() {
		Bundle bundle = getIntent().getExtras();
		flag = bundle.getString("flag");
		if (flag.equals("1")) {
			return true;
		} else {
			return false;
		}
	}

	// 失去焦点
	private void lostFocusable() {
		// Moving focus to the title makes the name field lose focus after the keyboard is hidden.
		real_title.setFocusable(true);
		real_title.setFocusableInTouchMode(true); // 在Touch模式下焦点
		real_title.requestFocusFromTouch();
	}

	// 点击空白处，软键盘收回
	public boolean onTouchEvent(MotionEvent event) {
		// 点击屏幕空白处，收回键盘
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(real_name_text.getWindowToken(), 0);
		lostFocusable();

		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_left_button:
			Common.closeKeyboard(RealName.this);
			finish();
			break;
		case R.id.save_textview:
			if (flag()) {
				// 关闭软键盘
				Common.closeKeyboard(RealName.this);
				// Emptiness is checked before trimming, so input of only spaces passes and is sent
				// as an empty string.
				if (TextUtils.isEmpty(real_name_text.getText())) {
					ToastUtils.show(RealName.this, "真实姓名不能为空");
				} else {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("CardId", mApp.getCardId());
					params.put("UserKey", mApp.getUserKey());
					params.put("RealName", real_name_text.getText().toString()
							.trim());
					// The card id and user key go both into the URL path and into the parameter
					// map.
					new SaveTask("https://api.reader.example/Member/Midify/ModifyTheRealName/"
							+ mApp.getCardId() + "/"+ mApp.getUserKey())
							.execute(params);
				}
			} else {
				if (checkbox_btn_boy.isChecked())
					sex = "男";
				else if (checkbox_btn_girl.isChecked())
					sex = "女";
				else {
					ToastUtils.show(RealName.this, "请选择性别");
					// Leaves the switch without starting a request.
					break;
				}

				HashMap<String, String> params2 = new HashMap<String, String>();
				params2.put("CardId", mApp.getCardId());
				params2.put("UserKey", mApp.getUserKey());
				params2.put("Sex", sex);
				new SaveTask("https://api.reader.example/Member/Midify/ModifySex/" + mApp.getCardId() + "/"+ mApp.getUserKey()).execute(params2);
			}
			break;
		}
	}

	/**
	 * Runs the request off the UI thread; onPostExecute then handles the reply on the UI thread,
	 * where it may show a toast or finish the activity.
	 */
	class SaveTask extends AsyncTask<HashMap<String, String>, Void, String> {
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

			// Only the first map is used, and each task is started with exactly one.
			return HttpUtils.request(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "real result = "+result);
			// An empty or null reply keeps the screen open with a failure toast.
			if(TextUtils.isEmpty(result)) {
				ToastUtils.show(RealName.this, R.string.update_fail);
			}else {
				JSONObject json = JSONObject.parseObject(result);
				// getIntValue yields 0 when the code is absent, so such replies show the server's
				// sResultMsgCN message instead.
				if(json.getIntValue("iResultCode") == 200) {
					Intent intent = new Intent(RealName.this, PersonInformation.class);
					if (flag()) {
						// The result code tells the caller which field changed: 7 for the name and
						// 4 for sex. The intent carries no data.
						RealName.this.setResult(7, intent);
					} else {
						RealName.this.setResult(4, intent);
					} 
					RealName.this.finish();
				}else {
					ToastUtils.show(RealName.this, json.getString("sResultMsgCN"));
				}
			}
		}

	}
}
