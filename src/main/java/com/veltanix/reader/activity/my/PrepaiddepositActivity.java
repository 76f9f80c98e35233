/*
 * Reads a deposit amount and rejects anything that does not parse as a positive number. A valid
 * amount is sent by RechargeTask, which posts it under the card id and user key from BaseApp while
 * a wait dialog shows. The reply's iResultCode decides the outcome: 200 opens the returned payment
 * page in a popup, 3011 sends the user to LoginActivity and closes this screen, and any other code
 * shows the server's message.
 */
package com.veltanix.reader.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.popwindow.PayWapPopupWindow;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.HashMap;

/**
 * 预存押金：输入金额，向服务器下单，在 PayWapPopupWindow 中显示服务器返回的支付页面
 */
public class PrepaiddepositActivity extends Activity implements View.OnClickListener {

	public static final String TAG = "PrepaiddepositActivity";
	private EditText amount_edit;// 充值金额
	private BaseApp mApp;
	private DialogUtils mDialogUtils;
	private PayWapPopupWindow payPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prepaiddeposit_layout);
		mApp = (BaseApp) getApplication();
		mDialogUtils = new DialogUtils(this);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText("预存押金");
		amount_edit = (EditText) findViewById(R.id.prepaid_amount_edit);
		findViewById(R.id.prepaid_submit_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Runs for both buttons, so the keyboard is closed before leaving or submitting.
		WorkbenchUtiles.closeSoftKeyboard(this, amount_edit);
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.prepaid_submit_btn:
			String amount = amount_edit.getText().toString().trim();
			double value = 0;
			// Text such as "abc", or an empty field, throws and is treated as 0, which the check
			// below rejects.
			try {
				value = Double.parseDouble(amount);
			} catch (NumberFormatException e) {
				value = 0;
			}
			if (value <= 0) {
				ToastUtils.show(this, "请输入充值金额");
				return;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			// The trimmed text is sent as typed, not the parsed value, so "50.00" goes out as
			// "50.00".
			params.put("Amount", amount);
			new RechargeTask().execute(params);
			break;
		default:
			break;
		}
	}

	/**
	 * 下单，取得支付页面
	 */
	class RechargeTask extends AsyncTask<HashMap<String, String>, Void, String> {

		@Override
		protected void onPreExecute() {
			mDialogUtils.setResId(R.string.please_wait);
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			// Runs off the UI thread; the first params map is passed along with the request.
			return HttpUtils.request("https://api.reader-site.example/UserDeposit/Recharge/"
					+ mApp.getCardId() + "/" + mApp.getUserKey(), params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			Log.i(TAG, "recharge result = " + result);
			// A null or empty reply is reported with check_intent, and nothing is parsed.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(PrepaiddepositActivity.this, R.string.check_intent);
				return;
			}
			JSONObject json = JSON.parseObject(result);
			// getIntValue yields 0 when the key is missing, which falls through to the last
			// branch.
			int iResultCode = json.getIntValue("iResultCode");
			if (iResultCode == 200) {
				payPop = new PayWapPopupWindow(PrepaiddepositActivity.this, json.getString("oResultContent"));
				payPop.showAtLocation((View) findViewById(R.id.prepaid_submit_btn), Gravity.CENTER, 0, 0);
			} else if (iResultCode == 3011) {
				ToastUtils.show(PrepaiddepositActivity.this, R.string.key_overdue);
				Intent intent = new Intent(PrepaiddepositActivity.this, LoginActivity.class);
				intent.putExtra("type", "1");
				startActivity(intent);
				// This screen is finished, so pressing back from LoginActivity does not return to
				// it.
				finish();
			} else {
				ToastUtils.show(PrepaiddepositActivity.this, json.getString("sResultMsgCN"));
			}
		}
	}
}
