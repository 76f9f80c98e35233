/*
 * Takes a 9-character card id typed by the user and checks it with the server in a background
 * task. On success it stores the id in the application object and opens the CirculateScan screen
 * with flag 4 and the allowed borrow count. The keyboard action and the submit button both lead to
 * submit, which validates the input before any request is made. The task's onPostExecute then
 * chooses between a toast and navigation, based on the nested result JSON.
 */
package com.veltanix.company.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.TomatoApplication;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.scan.CirculateScan;

public class BorrowBookInputId extends Activity implements View.OnClickListener{

	private DialogUtils mDialogUtils;
	
	private TomatoApplication mApp;
	
	private Button submit;
	
	private EditText inputId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.workbench_borrowbookinputid);
		findViewById(R.id.mainscreen).setOnClickListener(this);
		// init must run first because it assigns submit, which the next line restyles.
		init();
		WorkbenchUtiles.changeToCompanyBlueButton(submit);
		WorkbenchUtiles.changeToCompanyTitle(BorrowBookInputId.this,null);
	}

	private void init() {
		((TextView)findViewById(R.id.title_text)).setText(R.string.workbench_string46);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		findViewById(R.id.title_left_button).setOnClickListener(this);    

		mDialogUtils = new DialogUtils(this);
		mApp = (TomatoApplication) getApplication();
		
		submit = (Button) findViewById(R.id.workbench_submit);
		submit.setOnClickListener(this);
		
		inputId = (EditText) findViewById(R.id.workbench_inputcardid);
		// Any editor action, such as the keyboard's done key, submits; returning false leaves the
		// event to the default handling as well.
		inputId.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
            	submit();
            	return false;
            }
        });
	}

	@Override
	public void onClick(View v) {
		// Every click first closes the soft keyboard, including taps on the background view that
		// match no case.
		WorkbenchUtiles.closeSoftKeyboard(BorrowBookInputId.this, findViewById(R.id.mainscreen));
		switch(v.getId()) {
		case R.id.title_left_button:
			onBackPressed();
			break;
		case R.id.workbench_submit:
			submit();
			break;
		}
	}
	
	/**
	 * 验证并提交
	 * */
	public void submit() {
		// Input is trimmed before each check, so " 123456789 " passes as nine characters while
		// "12345678" shows the length toast; the check counts characters only.
		if(TextUtils.isEmpty(inputId.getText().toString().trim())) {
			ToastUtils.show(getApplicationContext(), R.string.workbench_emptycardid);
		}else if(inputId.getText().toString().trim().length()!=9) {
			ToastUtils.show(getApplicationContext(), R.string.workbench_idisnotninenumber);
		}else {
			new GoToBorrowBook().execute(inputId.getText().toString().trim());
		}
	}
	
	
	/**
	 * 联网验证学号
	 * */	
	class GoToBorrowBook extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}
		@Override
		protected String doInBackground(String... params) {
			return WorkBenchLogic.checkIdGoToBorrow(params[0]);
		}
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// Continues only when checkReturnCode returns false. The result's oResultContent holds
			// a JSON string that is parsed a second time to reach UserState and CanBorrowCount.
			if(!WorkbenchUtiles.checkReturnCode(BorrowBookInputId.this,result)) {
				JSONObject json = JSON.parseObject(result);
				json = JSON.parseObject(json.getString("oResultContent"));
				// A UserState of "1" only shows a toast and stays here. Any other value saves the
				// trimmed id to the application before the field is cleared, since reading it
				// afterwards would store an empty id, and then opens the scan screen.
				if(json.getString("UserState").equals("1")) {
					ToastUtils.show(BorrowBookInputId.this, R.string.workbench_string95);
				}else {
					//记录cardId
					mApp.setWorkbenchcardId(inputId.getText().toString().trim());
					//还原inputId
					inputId.setText("");
					// CanBorrowCount arrives as a string and is parsed to int here; a non-numeric
					// value makes Integer.parseInt throw NumberFormatException.
					startActivity(new Intent(getApplication(),CirculateScan.class).putExtra("flag", 4).putExtra("CanBorrowCount", Integer.parseInt(json.getString("CanBorrowCount"))));
				}
			}
		}
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// These begin calls are paired with the end calls in onPause, which use the same string
		// resource, so each visible period is bracketed.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng80));
		WorkbenchUtiles.youMentTimeBegin(BorrowBookInputId.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng80));
		 WorkbenchUtiles.youMentTimeEnd(BorrowBookInputId.this);
	}	
}
