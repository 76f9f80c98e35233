/*
 * Builds the "more" settings screen shown to enterprise users: onCreateView inflates the layout
 * and grabs the application object and the "login" SharedPreferences, then findView binds the
 * rows, relabels them for the enterprise context and sends their clicks to onClick. onClick either
 * starts another activity, opens a share popup or starts one of two AsyncTasks. CleanDataTask
 * wipes local caches, databases and files behind a progress dialog. UpdateVersionTask sends the
 * current version code to a server and, based on the returned iResultCode, reports the app as
 * current or hands a download path to UpdateManager. Logout and the public-user entrance both
 * clear the card id, user key and employee library id on the application object.
 */
package com.veltanix.company.employee.fragment;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.company.employee.activity.EmployeeLogin;
import com.veltanix.company.manager.activity.CompanyLoginActivity;
import com.veltanix.company.manager.activity.NewHelpCatalog;
import com.veltanix.constants.Common;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.activity.MainActivity;
import com.veltanix.reader.activity.more.UpdateManager;
import com.veltanix.reader.popwindow.SharePopWindow;
import com.veltanix.utils.DataCleanManager;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.more.AboutInLib;
import com.veltanix.workbench.more.FeedBackActivity;
import com.veltanix.workbench.more.RecommendCityActivity;

/**
 * 企业用户的“更多”页面
 */
public class QiyeMoreFragment extends Fragment implements OnClickListener {

	private TextView more_in_lib_login;// 企业馆工作台登录
	private TextView more_new_comer_help;// 新人帮助
	private TextView more_recommend_city;//推荐城市列表
	private TextView more_tell_friends;//告诉好友
	private TextView more_feedback;// 意见反馈
	private TextView more_version_update;//版本更新
	private TextView more_about_in_library;// 关于快掌图书馆
	private TextView more_like_score;// 喜欢就给评分
	private TextView more_clear_cache;// 清除缓存
	private Button more_exit_login_btn;
	private TextView goto_company;//大众用户入口

	/**
	 * Recreated on every share click; the onClick listener field at the end of this class
	 * dismisses whichever instance was last created.
	 */
	private SharePopWindow sharePop;// 分享弹出框

	private DialogUtils mDialogUtils;

	/**
	 * Shared by most onClick branches and overwritten each time; the help branch uses its own
	 * local Intent instead.
	 */
	private Intent intent;

	private BaseApp mApp;

	/**
	 * Assigned in onCreateView, so the logout branch depends on the view having been created
	 * first; being public static, other classes can reach it too.
	 */
	public static SharedPreferences loginSp;

	/**
	 * UpdateVersionTask uses this both for the version code sent to the server and to start the
	 * update once a download path arrives.
	 */
	private UpdateManager updateManager;
	private TextView line_divider_4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.more, container, false);
		// 获取 BaseApp 对象
		mApp = (BaseApp) getActivity().getApplication();
		// 登录对象 SharedPreferences
		loginSp = getActivity().getSharedPreferences("login", 0);
		
		updateManager = new UpdateManager(getActivity());// 版本更新
		// Runs after mApp and updateManager are set, since the click handlers registered inside
		// use both.
		findView(view);
		return view;
	}

	private void findView(View view) {

		// Configured with the clean-data message and reused by CleanDataTask; UpdateVersionTask
		// builds its own dialog instead.
		mDialogUtils = new DialogUtils(getActivity());
		mDialogUtils.setResId(R.string.clean_data_please_wait);

		view.findViewById(R.id.title_right_image).setVisibility(View.GONE);

		view.findViewById(R.id.title_left_button).setVisibility(View.GONE);

		((TextView) view.findViewById(R.id.title_text)).setText(R.string.more);

		more_in_lib_login = (TextView) view.findViewById(R.id.more_in_lib_login);
		more_new_comer_help = (TextView) view.findViewById(R.id.more_new_comer_help);
		more_recommend_city = (TextView) view.findViewById(R.id.more_recommend_city);
		// Hidden without being bound, so this row gets no click handler.
		view.findViewById(R.id.more_help_in_lib).setVisibility(View.GONE);
		more_tell_friends = (TextView) view.findViewById(R.id.more_tell_friends);
		more_feedback = (TextView) view.findViewById(R.id.more_feedback);
		more_version_update = (TextView) view.findViewById(R.id.more_version_update);
		more_about_in_library = (TextView) view.findViewById(R.id.more_about_in_library);
		more_like_score = (TextView) view.findViewById(R.id.more_like_score);
		more_clear_cache = (TextView) view.findViewById(R.id.more_clear_cache);
		goto_company=(TextView)view.findViewById(R.id.goto_company);
		more_exit_login_btn = (Button) view.findViewById(R.id.more_exit_login_btn);
		line_divider_4 = (TextView) view.findViewById(R.id.line_divider_4);
		
		// These texts replace the layout's labels with enterprise wording for the entrance switch,
		// workbench login and logout button.
		goto_company.setText("大众用户入口");
		more_in_lib_login.setText("企业馆工作台登录");
		more_exit_login_btn.setText("退出企业用户登录");
		WorkbenchUtiles.changeToCompanyTitle(null, view);
		line_divider_4.setVisibility(View.GONE);
		
		// Every listener here is this fragment, so all taps land in onClick and are told apart by
		// view id.
		goto_company.setOnClickListener(this);
		more_in_lib_login.setOnClickListener(this);
		more_new_comer_help.setOnClickListener(this);
		more_recommend_city.setOnClickListener(this);
		more_tell_friends.setOnClickListener(this);
		more_feedback.setOnClickListener(this);
		more_version_update.setOnClickListener(this);
		more_about_in_library.setOnClickListener(this);
		more_like_score.setOnClickListener(this);
		more_clear_cache.setOnClickListener(this);
		more_exit_login_btn.setOnClickListener(this);
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Ids without a case reach default and do nothing.
		switch (v.getId()) {
		case R.id.goto_company://大众用户入口
			// Clears the in-memory session before opening the public main screen; unlike logout,
			// the saved preferences stay as they are and this activity is not finished.
			mApp.setCardId(null);// 用户卡号
			mApp.setUserKey(null);// 用户密码
			mApp.setEmployeeLibId(null);//企业用户所在馆id
			
			intent = new Intent(getActivity(),MainActivity.class);
			startActivity(intent);
			break;
		case R.id.more_in_lib_login:
			intent = new Intent(getActivity(), CompanyLoginActivity.class);
			startActivity(intent);
			break;
		case R.id.more_new_comer_help:
			Intent helpIntent = new Intent(getActivity(),
					NewHelpCatalog.class);
			helpIntent.putExtra("flag", 2);
			startActivity(helpIntent);
			break;
		case R.id.more_recommend_city:
			intent = new Intent(getActivity(),RecommendCityActivity.class);
			startActivity(intent);
			break;
		case R.id.more_tell_friends:
			String shareText = getResources().getString(R.string.workbench_share) + "http://www.reader-app.example"
					+ "/appdownloadpage";
			// The listener passed is the onClick field, not this fragment, so it only dismisses
			// the popup.
			sharePop = new SharePopWindow(getActivity(), onClick, shareText,
					null, 1, 2);
			// Anchored to the share row found in the activity's view tree, centred with zero
			// offsets.
			sharePop.showAtLocation((View) getActivity().findViewById(R.id.more_tell_friends),
					Gravity.CENTER, 0, 0);
			break;
		case R.id.more_feedback:
			intent = new Intent(getActivity(), FeedBackActivity.class);
			intent.putExtra("flag", 0);
			startActivity(intent);
			break;
		case R.id.more_version_update:
			// A new task on each tap, because an AsyncTask instance can execute only once.
			new UpdateVersionTask().execute();
			break;
		case R.id.more_about_in_library:
			intent = new Intent(getActivity(), AboutInLib.class);
			intent.putExtra("flag", 1);
			startActivity(intent);
			break;
		case R.id.more_clear_cache:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("确定清除缓存？");
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new CleanDataTask().execute();
				}
			});
			// Non-cancellable, so cleaning starts only through the confirm button and the dialog
			// closes only through one of its two buttons.
			builder.setCancelable(false);
			builder.show();
			break;
		case R.id.more_exit_login_btn:
			mApp.setCardId(null);// 用户卡号
			mApp.setUserKey(null);// 用户密码
			mApp.setEmployeeLibId(null);//企业用户所在馆id
			//退出登录成功
			ToastUtils.show(getActivity(), "退出登录成功");
			// Overwrites the persisted credentials with null so a later launch cannot restore
			// them; commit writes synchronously before the next screen opens.
			loginSp.edit().putString("cardId", null).putString("userKey", null)
			.putString("employeeLibId", null).commit();
			Common.qiyeLoginFlag = true;
			intent = new Intent(getActivity(), EmployeeLogin.class);
			startActivity(intent);
			// Finishing the host activity means Back from the login screen does not return to this
			// page.
			getActivity().finish();
			break;
		default:
			break;
			
		}
	}

	/**
	 * Runs the cleanup off the UI thread while the shared progress dialog is shown.
	 */
	class CleanDataTask extends AsyncTask<Void, Void, String> {

		private Context mContext;

		@Override
		protected void onPreExecute() {
			// Captured on the UI thread so the background work holds the application context
			// rather than the activity.
			mContext = getActivity().getApplicationContext();
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			// The four cleanups run one after another; the returned result is always null and
			// ignored.
			DataCleanManager.cleanInternalCache(mContext);
			DataCleanManager.cleanDatabases(mContext);
			DataCleanManager.cleanFiles(mContext);
			DataCleanManager.cleanExternalCache(mContext);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			Toast.makeText(getActivity(), "清除缓存成功", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks the server for a newer version and reacts to the result code on the UI thread.
	 */
	class UpdateVersionTask extends AsyncTask<Void, Void, String> {

		/**
		 * Shadows the fragment's dialog so this task shows its own get_data message without
		 * changing the clean-data dialog.
		 */
		private DialogUtils mDialogUtils;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils = new DialogUtils(getActivity());
			mDialogUtils.setResId(R.string.get_data);
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "https://api.reader-app.example/APKVersionCode/APKVersionCode/"
					+ updateManager.getVersionCode(getActivity());
			return HttpConnect.doGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// A null or empty response is treated as a failed request and stops here.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(
						getActivity(),
						getResources().getString(
								R.string.workbench_failrequest));
				return;
			}
			JSONObject json;
			// Malformed JSON shows the same retry toast as an unknown result code.
			try {
				json = JSON.parseObject(result);
			} catch (Exception e) {
				ToastUtils.show(getActivity(),"获取数据失败，请重试");
				return;
			}
			// getIntValue yields 0 when the key is missing, which lands in the final else branch.
			int iResultCode = json.getIntValue("iResultCode");
			// 1015 leads to a non-cancellable dialog saying the app is already the newest version.
			if (iResultCode == 1015) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("版本更新");
				builder.setMessage("这已是最新版本！");
				builder.setNegativeButton("确定", null);
				builder.setCancelable(false);
				builder.show();
			} else if (iResultCode == 200) {
				// For 200, the DownLoadPath from oResultContent is stored on updateManager before
				// checkUpdate runs, so the path is set when the update starts.
				JSONObject obj = json.getJSONObject("oResultContent");
				updateManager.setDownloadurl(obj.getString("DownLoadPath"));
				updateManager.checkUpdate();
			} else {
				ToastUtils.show(getActivity(),"获取数据失败，请重试");
			}
		}
	}

	/**
	 * Passed to each new SharePopWindow; it reads sharePop when invoked, so it always closes the
	 * popup from the latest share click.
	 */
	private OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			sharePop.dismiss();
		}
	};

}
