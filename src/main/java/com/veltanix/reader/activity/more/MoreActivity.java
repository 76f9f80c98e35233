/*
 * Builds the "more" tab as a fragment. onCreateView inflates the layout, loads the "login"
 * preferences into the static loginSp and creates the UpdateManager, then findView routes the
 * click of each entry to this fragment's onClick. onClick dispatches on view id to open other
 * screens, show the share or help popup, run CleanDataTask or UpdateVersionTask, or log the user
 * out. onResume shows the logout button only while the app holds a non-empty card id. Both tasks
 * use the mDialogUtils progress dialog, showing it in onPreExecute and dismissing it in
 * onPostExecute.
 */
package com.veltanix.reader.activity.more;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.company.employee.activity.EmployeeLogin;
import com.veltanix.company.employee.activity.QiyeMainActivity;
import com.veltanix.constants.Common;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.activity.MainActivity;
import com.veltanix.reader.popwindow.HelpInLibPopWindow;
import com.veltanix.reader.popwindow.SharePopWindow;
import com.veltanix.reader.service.MessageService;
import com.veltanix.utils.DataCleanManager;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.main.LoginActivity;
import com.veltanix.workbench.more.AboutInLib;
import com.veltanix.workbench.more.FeedBackActivity;
import com.veltanix.workbench.more.RecommendCityActivity;

/**
 * 更多界面
 */
@SuppressLint("NewApi")
public class MoreActivity extends Fragment implements View.OnClickListener{
	private TextView more_in_lib_login,more_new_comer_help,more_version_update,
	more_help_in_lib, more_tell_friends, more_feedback,more_recommend_city;
	private TextView more_about_in_library, more_like_score, more_clear_cache,goto_company;
	private Button more_exit_login_btn;
	private HelpInLibPopWindow helpPop;// 帮助图书馆
	private SharePopWindow sharePop;// 分享
	private UpdateManager updateManager; // 版本更新管理器
	/**
	 * Static, so every instance of this fragment holds one reference; each onCreateView overwrites
	 * it with the same "login" preferences file.
	 */
	public static SharedPreferences loginSp;
	/**
	 * Reused by several click cases, each of which assigns a fresh Intent before starting it.
	 */
	private Intent intent;
	private BaseApp mApp;

	private DialogUtils mDialogUtils;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more, container, false);
		mApp = (BaseApp)getActivity().getApplication();
		loginSp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		updateManager = new UpdateManager(getActivity());
		findView(view);
		return view;
	}

	private void findView(View view) {
		mDialogUtils = new DialogUtils(getActivity());
		// Default message only; each task sets its own message again before showing the dialog.
		mDialogUtils.setResId(R.string.clean_data_please_wait);
		
		view.findViewById(R.id.title_right_image).setVisibility(View.GONE);
		view.findViewById(R.id.title_left_button).setVisibility(View.GONE);
		
		((TextView)view.findViewById(R.id.title_text)).setText(R.string.more);
		
		more_in_lib_login = (TextView) view.findViewById(R.id.more_in_lib_login);
		more_new_comer_help = (TextView) view.findViewById(R.id.more_new_comer_help);
		more_recommend_city = (TextView) view.findViewById(R.id.more_recommend_city);
		more_help_in_lib = (TextView) view.findViewById(R.id.more_help_in_lib);
		more_tell_friends = (TextView) view.findViewById(R.id.more_tell_friends);
		more_feedback = (TextView) view.findViewById(R.id.more_feedback);
		more_version_update = (TextView) view.findViewById(R.id.more_version_update);
		more_about_in_library = (TextView) view.findViewById(R.id.more_about_in_library);
		more_like_score = (TextView) view.findViewById(R.id.more_like_score);
		more_clear_cache = (TextView) view.findViewById(R.id.more_clear_cache);
		goto_company = (TextView)view.findViewById(R.id.goto_company);
		more_exit_login_btn = (Button)view.findViewById(R.id.more_exit_login_btn);
		// The first 15 characters, "IN LIBRARY工作台登录", keep normal size, and the 8-character
		// parenthetical from index 15 to the end at 23 is shrunk to 0.8 and grayed; the span
		// indices must follow any change to this text, because setSpan throws when an end lies
		// past the string length.
		SpannableString msp = new SpannableString("IN LIBRARY工作台登录(咖啡馆等空间)");
		msp.setSpan(new RelativeSizeSpan(1.0f), 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new RelativeSizeSpan(0.8f), 15, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.deep_gray)), 15, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		more_in_lib_login.setText(msp);
		
		goto_company.setOnClickListener(this);
		more_in_lib_login.setOnClickListener(this);
		more_new_comer_help.setOnClickListener(this);
		more_recommend_city.setOnClickListener(this);
		more_help_in_lib.setOnClickListener(this);
		more_tell_friends.setOnClickListener(this);
		more_feedback.setOnClickListener(this);
		more_version_update.setOnClickListener(this);
		more_about_in_library.setOnClickListener(this);
		more_clear_cache.setOnClickListener(this);
		more_exit_login_btn.setOnClickListener(this);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Checked on every resume so that coming back from a login or logout updates the button.
		if(TextUtils.isEmpty(mApp.getCardId())){
			more_exit_login_btn.setVisibility(View.GONE);
		}else{
			more_exit_login_btn.setVisibility(View.VISIBLE);
		}
		
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(
				R.string.youmeng46));
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(
				R.string.youmeng46));
	}
	
	/** 关闭分享弹窗 **/
	private View.OnClickListener onClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sharePop.dismiss();
				}
			};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goto_company:
			// An empty or "0" employee library id counts as not signed in as an employee:
			// Common.qiyeLoginFlag is cleared and EmployeeLogin opens, otherwise QiyeMainActivity
			// opens.
			if(TextUtils.isEmpty(mApp.getEmployeeLibId()) || mApp.getEmployeeLibId().equals("0")){
				Common.qiyeLoginFlag = false;
				intent = new Intent(getActivity(), EmployeeLogin.class);
			}else{
				intent = new Intent(getActivity(), QiyeMainActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.more_new_comer_help:
			Intent help=new Intent(getActivity(),AboutInLib.class);
			help.putExtra("flag", 3);
			startActivity(help);
			break;
		case R.id.more_tell_friends:
			// The shared text is the workbench_share string followed by the download page URL.
			String shareText = new StringBuilder(getResources().getString(R.string.workbench_share)).append("http://www.library-app.example").append("/appdownloadpage").toString();
			sharePop = new SharePopWindow(getActivity(), onClick,shareText, null,1, 1);
			sharePop.showAtLocation(
					(View) getActivity().findViewById(R.id.more_tell_friends), Gravity.CENTER, 0, 0);
			break;
		case R.id.more_feedback:
			intent = new Intent(getActivity(), FeedBackActivity.class);
			intent.putExtra("flag", 0);
			startActivity(intent);
			break;
		case R.id.more_version_update:
			new UpdateVersionTask().execute();
			break;
		case R.id.more_about_in_library:
			intent = new Intent(getActivity(), AboutInLib.class);
			intent.putExtra("flag", 1);
			startActivity(intent);
			break;
		case R.id.more_clear_cache:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.clear_cache_ensure);
			builder.setNegativeButton("取消", null);
			// Cleaning runs only after the user confirms; the dialog is not cancelable, so one of
			// the two buttons must be chosen.
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new CleanDataTask().execute();
				}
			});
			builder.setCancelable(false);
			builder.show();
			break;
		case R.id.more_in_lib_login:
			intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.more_help_in_lib:
			helpPop = new HelpInLibPopWindow(this.getActivity(), onClick);
			helpPop.showAtLocation(
					(View) getActivity().findViewById(R.id.more_help_in_lib), Gravity.CENTER, 0, 0);
			break;
		case R.id.more_exit_login_btn:
			// Logout clears the three persisted login values first and then their in-memory copies
			// so that both agree, stops MessageService, and sets Common.loginBackMy before
			// MainActivity is started again.
			if(mApp.getCardId() == null){
				ToastUtils.show(getActivity(), R.string.please_login);
			}else{
				loginSp.edit()
				.putString("cardId", null)
				.putString("userKey", null)
				.putString("employeeLibId", null)
				.commit();
				mApp.setCardId(null);
				mApp.setUserKey(null);
				mApp.setEmployeeLibId(null);
				getActivity().stopService(new Intent(getActivity(),MessageService.class));
				ToastUtils.show(getActivity(), R.string.exit_login_success);
				Common.loginBackMy = true;
				intent = new Intent(getActivity(), MainActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.more_recommend_city:
			intent = new Intent(getActivity(), RecommendCityActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	class CleanDataTask extends AsyncTask<Void, Void, String>{

		private Context mContext;

		@Override
		protected void onPreExecute() {
			// The application context is taken on the main thread, so the background work does not
			// call getActivity.
			mContext = getActivity().getApplicationContext();
			mDialogUtils.setResId(R.string.clean_data_please_wait);
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Four cleaning steps run in sequence; the result is always null, and onPostExecute
			// only dismisses the dialog and shows a toast.
			DataCleanManager.cleanInternalCache(mContext);
			DataCleanManager.cleanDatabases(mContext);
			DataCleanManager.cleanFiles(mContext);
			DataCleanManager.cleanExternalCache(mContext);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			ToastUtils.show(getActivity(), R.string.clear_cache_success);
		}
		
	}

	/**
	 * 版本更新任务
	 */
	class UpdateVersionTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the shared mDialogUtils with a new instance; a later CleanDataTask shows
			// this one and sets its own message first.
			mDialogUtils = new DialogUtils(getActivity());
			mDialogUtils.setResId(R.string.get_data);
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The installed version code becomes the last URL segment, so version 12 queries
			// .../APKVersionCode/12.
			int versionCode = updateManager.getVersionCode(getActivity());
			String url = "https://api.library-app.example/APKVersionCode/APKVersionCode/" + versionCode;
			String result = HttpConnect.doGet(url);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogUtils.dismiss();
			Log.i("", "update result = " + result);
			if(TextUtils.isEmpty(result)){
				ToastUtils.show(getActivity(), R.string.check_intent);
			}else{
				JSONObject json;
				// A body that cannot be parsed is reported like a missing response.
				try {
					json = JSON.parseObject(result);
				} catch (Exception e) {
					ToastUtils.show(getActivity(), R.string.check_intent);
					return;
				}
				int iResultCode = json.getIntValue("iResultCode");
				
				// Code 1015 shows a "no newer version" dialog; code 200 hands DownLoadPath to
				// updateManager before checkUpdate is called; any other code shows the server
				// message.
				if(iResultCode == 1015){// 没有更新版本
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.version_update);
					builder.setMessage(R.string.nonewver);
					builder.setNegativeButton("确定", null);
					builder.setCancelable(false).show();
				}else if(iResultCode == 200){// 有更新版本
					JSONObject obj = json.getJSONObject("oResultContent");
					updateManager.setDownloadurl(obj.getString("DownLoadPath"));
					updateManager.checkUpdate();
				}else{
					ToastUtils.show(getActivity(), json.getString("sResultMsgCN"));
				}
			}
		}
	}
	
}
