/*
 * Sends user feedback. onClick validates the opinion and contact fields, builds a form map and
 * hands it to FeedbackTask. FeedbackTask posts the map through HttpUtils.request in the background
 * and closes the screen when the reply code is 201. The flag extra decides whether the library and
 * manager names from TomatoApplication are attached. A BaseApp.LOGINFLAG of 2 restyles the submit
 * button and the title.
 */
package com.veltanix.workbench.more;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.TomatoApplication;
import com.veltanix.http.HttpUtils;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.HashMap;

/**
 * 反馈
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {
	private EditText opinion, contact;
	private Button submit;
	private ImageView cancel;
	private DialogUtils mDialogUtils;
	private TomatoApplication mApp;
	/**
	 * Taken from the "flag" extra, -1 when absent; only the value 1 attaches the Id parameter.
	 */
	private int flag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		flag = getIntent().getIntExtra("flag", -1);
		findViewById(R.id.mainscreen).setOnClickListener(this);
		findView();
		// Runs after findView because the restyling needs submit to be assigned already.
		if (BaseApp.LOGINFLAG == 2) {
			WorkbenchUtiles.changeToCompanyBlueButton(submit);
			WorkbenchUtiles.changeToCompanyTitle(this,null);
		}
	}
	
	private void findView() {
		mDialogUtils = new DialogUtils(FeedBackActivity.this);
		mDialogUtils.setResId(R.string.please_wait);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		cancel = (ImageView)findViewById(R.id.title_left_button);
		((TextView)findViewById(R.id.title_text)).setText(R.string.feed_back);
		opinion = (EditText)findViewById(R.id.opinion_edittext);
		contact = (EditText)findViewById(R.id.personal_contact_eidt);
		submit = (Button)findViewById(R.id.fb_submit_btn);
		submit.setOnClickListener(this);
		
		mApp = (TomatoApplication)getApplication();
		//自动关闭编辑框默认行
		WorkbenchUtiles.autoCloseEditTextHint(opinion, R.string.workbench_string14);
		WorkbenchUtiles.autoCloseEditTextHint(contact, R.string.workbench_string15);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		WorkbenchUtiles.closeSoftKeyboard(this, findViewById(R.id.mainscreen));
		switch (v.getId()) {
		case R.id.fb_submit_btn:
			// Both fields are trimmed first, so input of only spaces counts as empty, and one tip
			// covers either field.
			if (TextUtils.isEmpty(opinion.getText().toString().trim()) ||
					TextUtils.isEmpty(contact.getText().toString().trim())) {
				ToastUtils.show(this, R.string.workbench_string16);
				return ;
			}
			// The contact needs at least four characters after trimming: "123" is rejected and
			// "1234" passes.
			if (contact.getText().toString().trim().length() < 4) {
				ToastUtils.show(this, R.string.workbench_string94);
				return ;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("FeedbackContent", opinion.getText().toString().trim());
			params.put("FeedbackerContact", contact.getText().toString().trim());
			// Id is added only when flag is 1 and both names are non-null; otherwise the form
			// holds just the two text fields.
			if (flag == 1 && mApp.getInLibraryName() != null && mApp.getManagerName() != null) {
				params.put("Id","节点："+mApp.getInLibraryName()+",管理员："+mApp.getManagerName());
			}
			// A new task is created for each click, since an AsyncTask instance can run only once.
			new FeedbackTask("https://api.library.example/InLibraryExtra/Feedback").execute(params);
			break;
		case R.id.title_left_button:
			onBackPressed();
			break;
		}
	}
	
	//友盟
	public void onResume() {
		super.onResume();
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng5));
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	
	//友盟
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng5));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
	
	class FeedbackTask extends AsyncTask<HashMap<String, String>, Void, String> {
		private String url;
		
		public FeedbackTask(String url) {
			this.url = url;
		}
		
		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			// Only the first map is sent; onClick always passes exactly one.
			return HttpUtils.request(url, params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			if (WorkbenchUtiles.checkReturnCode(FeedBackActivity.this, result)) {
				return ;
			}
			JSONObject json = JSON.parseObject(result);
			// Success here is code 201, not 200. Any other code leaves the screen open with no
			// message once the dialog is gone.
			if (json.getIntValue("iResultCode") == 201) {
				ToastUtils.show(FeedBackActivity.this, R.string.workbench_string12);
				FeedBackActivity.this.finish();
			}
		}
	}

}
