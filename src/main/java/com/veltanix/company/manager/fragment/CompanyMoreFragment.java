/*
 * Builds the company manager's "more" settings screen. onCreateView inflates the shared workbench
 * layout and hides the title's side controls, and init binds the rows and buttons to this fragment
 * as their single click listener. onClick dispatches on view id to open other activities, show a
 * share popup, confirm and then wipe app data through CleanDataTask, ask the server for a newer
 * APK through UpdateVersionTask, or log out. Both tasks show a progress dialog in onPreExecute, do
 * their I/O in doInBackground off the main thread, and report with a toast or dialog in
 * onPostExecute. The loginSp and updateManager fields set in onCreateView must exist before any
 * click or task uses them.
 */
package com.veltanix.company.manager.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.TomatoApplication;
import com.veltanix.company.manager.activity.CompanyLoginActivity;
import com.veltanix.company.manager.activity.NewHelpCatalog;
import com.veltanix.constants.Constants;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.activity.more.UpdateManager;
import com.veltanix.reader.popwindow.SharePopWindow;
import com.veltanix.utils.DataCleanManager;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.more.AboutInLib;
import com.veltanix.workbench.more.FeedBackActivity;
import com.veltanix.workbench.more.RecommendCityActivity;
import com.veltanix.workbench.more.WorkChangePwd;

public class CompanyMoreFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Clickable rows that init looks up and wires, so init must run before any of them is touched.
	 */
	private TextView recommend_city, new_comer_help, tell_friends, 
			feedback, version_update, about_in_library, like_score, clear_cache;
	private Button change_pwd;
	private Button exit ; //退出
	private TomatoApplication mApp;
	private DialogUtils mDialogUtils;
	private UpdateManager updateManager;
	/**
	 * Kept in a field so the onClick listener below can dismiss the same popup instance that the
	 * tell_friends case showed.
	 */
	private SharePopWindow pop;

	/**
	 * Preferences file named "login", opened with mode 0 (private); the exit case overwrites its
	 * stored manager session values.
	 */
	private SharedPreferences loginSp;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.workbench_more_fragment, container, false);
		
		((TextView) view.findViewById(R.id.title_text)).setText(R.string.more);
		view.findViewById(R.id.title_right_image).setVisibility(View.GONE);
		view.findViewById(R.id.title_left_button).setVisibility(View.GONE);
		
		mApp = (TomatoApplication) getActivity().getApplication();
		loginSp = getActivity().getSharedPreferences("login", 0);
		updateManager = new UpdateManager(getActivity());
		// init must run before the next line because it is what assigns change_pwd; setting the
		// background first would hit a null field.
		init(view);
		
		change_pwd.setBackgroundResource(R.drawable.bg_workbench_blue_select); //设置员工 修改密码按钮样式
		
		WorkbenchUtiles.changeToCompanyTitle(null, view);
		return view;
	}
	
	/**
	 * Creates the shared cleanup progress dialog, then finds each row by id and registers this
	 * fragment as its listener, so onClick receives every tap and tells the views apart by getId.
	 */
	private void init(View view) {
		this.mDialogUtils = new DialogUtils(getActivity());
		this.mDialogUtils.setResId(R.string.clean_data_please_wait);
		
		recommend_city = (TextView) view.findViewById(R.id.recommend_city);
		new_comer_help = (TextView) view.findViewById(R.id.new_comer_help);
		tell_friends = (TextView) view.findViewById(R.id.tell_friends);
		feedback = (TextView) view.findViewById(R.id.feedback);
		version_update = (TextView) view.findViewById(R.id.version_update);
		about_in_library = (TextView) view.findViewById(R.id.about_in_library);
		like_score = (TextView) view.findViewById(R.id.like_score);
		clear_cache = (TextView) view.findViewById(R.id.clear_cache);
		exit = (Button) view.findViewById(R.id.exit_workbench_btn);
		change_pwd = (Button) view.findViewById(R.id.change_pwd_btn); //员工修改密码按钮
		
		recommend_city.setOnClickListener(this);
		new_comer_help.setOnClickListener(this);
		tell_friends.setOnClickListener(this);
		feedback.setOnClickListener(this);
		version_update.setOnClickListener(this);
		about_in_library.setOnClickListener(this);
		like_score.setOnClickListener(this);
		clear_cache.setOnClickListener(this);
		exit.setOnClickListener(this);
		change_pwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each case matches an id registered in init; a view id with no case does nothing.
		switch (v.getId()) {
		case R.id.recommend_city: //推荐城市
			intent = new Intent(getActivity(), RecommendCityActivity.class);
			startActivity(intent);
			break;
		case R.id.new_comer_help: //新人帮助
			Intent intent2 = new Intent(getActivity(),NewHelpCatalog.class);
			// The same flag value 1 is also passed to the feedback and about screens below.
			intent2.putExtra("flag", 1);
			startActivity(intent2);
			break;
		case R.id.tell_friends: // 告诉朋友（分享）
			// Share text is the localized prompt followed by the download page path under
			// Constants.DOMAIN.
			String text = this.getResources().getString(R.string.workbench_share) 
				+ Constants.DOMAIN + "/appdownloadpage";
			// Passes the onClick listener, whose only action is to dismiss this popup.
			pop = new SharePopWindow(getActivity(), onClick, text, null, 1,2);
			// Anchors on the tell_friends view found through the host activity and centres the
			// popup on screen.
			pop.showAtLocation((View) getActivity().findViewById(R.id.tell_friends), Gravity.CENTER, 0, 0);
			break;
		case R.id.feedback: // 反馈
			Intent intent3 = new Intent();
			intent3.setClass(getActivity(), FeedBackActivity.class);
			intent3.putExtra("flag", 1 ); //1 员工画面的FeedBackActivity
			startActivity(intent3);
			break;
		case R.id.version_update: // 版本升级
			new UpdateVersionTask().execute();
			break;
		case R.id.about_in_library: // 关于图书
			Intent intent4 = new Intent(getActivity(), AboutInLib.class);
			intent4.putExtra("flag", 1);
			startActivity(intent4);
			break;
		case R.id.clear_cache: // 清空缓存（清除程序缓存数据）
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.workbench_string65);
			// Cancel has no listener, so it only closes the dialog; setCancelable(false) below
			// stops the back key from dismissing it, so the user must pick a button.
			builder.setNegativeButton(R.string.workbench_cancel, null);
			builder.setPositiveButton(R.string.workbench_sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// A new task is built on each confirmation because an AsyncTask
							// instance can execute only once.
							new CleanDataTask().execute();
						}
					});
			builder.setCancelable(false);
			builder.show();
			break;
		case R.id.change_pwd_btn:  //修改密码
			startActivity(new Intent(getActivity(), WorkChangePwd.class));
			break;
		case R.id.exit_workbench_btn:  //退出
			// Logging out writes 0 for both ids and the string "0" for the key instead of removing
			// them; commit writes synchronously, so the login screen sees the cleared values.
			loginSp.edit().putInt("inLibraryId", 0).putInt("managerId", 0).putString("managerKey", "0").commit();
			// CLEAR_TOP drops any activities above an existing login screen in the task, and
			// finishing the host activity afterwards keeps the workbench off the back stack.
			startActivity(new Intent(getActivity(), CompanyLoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			ToastUtils.show(getActivity(), R.string.workbench_string72);
			getActivity().finish();
			break;
		}
	}
	
	/**
	 * 友盟统计集成代码start
	 */
	
	@Override
	public void onResume() {
		// onResume and onPause begin and end analytics page tracking under the same string id, so
		// the tracked span covers the time this fragment is in the foreground.
		super.onResume();
		/**友盟集成代码 start **/
		WorkbenchUtiles.youMentUploadIdBegin(getActivity().getResources().getString(R.string.youmeng2));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		/**友盟集成代码 end **/
		WorkbenchUtiles.youMentUploadIdEnd(getActivity().getResources().getString(R.string.youmeng2));
	}
	
	/**
	 * 友盟统计集成代码end
	 */
	
	// 分享
	private View.OnClickListener onClick = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			
			pop.dismiss();
		}
	};
	
	/**
	 * 清除缓存
	 */
	class CleanDataTask extends AsyncTask<Void, Void, String> {

		/**
		 * Taken from the application in onPreExecute on the main thread, so doInBackground works
		 * only with this context and not with the activity.
		 */
		private Context mContext;

		@Override
		protected void onPreExecute() {
			mContext = getActivity().getApplicationContext();
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The cleanup calls run one after another on a worker thread; the task returns null
			// because onPostExecute only needs to know that the work has finished.
			DataCleanManager.cleanInternalCache(mContext);
			DataCleanManager.cleanDatabases(mContext);
			DataCleanManager.cleanSharedPreference(mContext);
			DataCleanManager.cleanFiles(mContext);
			DataCleanManager.cleanExternalCache(mContext);
			DataCleanManager.cleanApplicationData(mContext);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			ToastUtils.show(getActivity(), R.string.workbench_string69);
		}
	}
	
	/**
	 * 版本升级
	 */
	class UpdateVersionTask extends AsyncTask<Void, Void, String> {

		/**
		 * A separate dialog from the fragment's cleanup dialog, carrying the loading-data message
		 * instead.
		 */
		private DialogUtils mDialogUtils;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils = new DialogUtils(getActivity());
			mDialogUtils.setResId(R.string.get_data);
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Appends the installed version code to the request path, so for example version code
			// 12 gives a path ending in /12; the response string from doGet goes to onPostExecute.
			return HttpConnect.doGet(
					"https://api.bookapp.example/APKVersionCode/APKVersionCode/"
							+ updateManager.getVersionCode(getActivity()));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialogUtils.dismiss();
			
			// A null or empty response counts as a failed request.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), R.string.workbench_failrequest);
			} else {
				JSONObject json;
				try {
					// Malformed JSON shows the same failure toast and stops before any code is
					// read.
					json = JSON.parseObject(result);
				} catch (Exception e) {
					ToastUtils.show(getActivity(), R.string.workbench_failrequest);
					return;
				}
				// getIntValue yields 0 when iResultCode is missing, so that case reaches the
				// checkReturnCode branch.
				int ifResultCode = json.getIntValue("iResultCode");
				// 1015 gets an information dialog with a single confirm button and no update
				// action.
				if (ifResultCode == 1015) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.workbench_string73);
					builder.setMessage(R.string.workbench_string74);
					builder.setNegativeButton(R.string.workbench_sure, null);
					builder.setCancelable(false);
					builder.show();
				} else if (ifResultCode == 200) { //查询成功 返回APK的下载路径
					// oResultContent is read now, but DownLoadPath is read only when the user
					// confirms; obj is final so that the listener can capture it.
					final JSONObject obj = json.getJSONObject("oResultContent");
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.workbench_string66);
					builder.setNegativeButton(R.string.workbench_string67, null);
					builder.setPositiveButton(R.string.workbench_string68,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The download URL is set first so that checkUpdate runs with
									// it already in place.
									updateManager.setDownloadurl(obj.getString("DownLoadPath")); //有新版本，开始更新
									updateManager.checkUpdate();
								}
							});
					builder.setCancelable(false);
					builder.show();
				} else {
					// Any other code is passed, together with the raw response, to the shared
					// workbench handler.
					WorkbenchUtiles.checkReturnCode(getActivity(), result);
				}
			}
		}
	}
}
