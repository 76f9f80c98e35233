/*
 * Builds the workbench "more" screen: it inflates a layout, hides the title bar's side controls
 * and sends every row and button through one onClick switch. Most rows start another activity,
 * some with a "flag" extra. The share row opens a popup, the update row runs a server version
 * check, and the clear-cache row runs a data cleanup after a confirm dialog. Both AsyncTasks share
 * the mDialogUtils progress dialog field, and the exit button overwrites the stored login ids
 * before returning to the login screen.
 */
package com.veltanix.workbench.fragment;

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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.TomatoApplication;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.activity.more.UpdateManager;
import com.veltanix.reader.popwindow.SharePopWindow;
import com.veltanix.utils.DataCleanManager;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.main.LoginActivity;
import com.veltanix.workbench.more.AboutInLib;
import com.veltanix.workbench.more.FeedBackActivity;
import com.veltanix.workbench.more.RecommendCityActivity;
import com.veltanix.workbench.more.WorkChangePwd;

public class WorkbenchMoreFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * 推荐给城市的人
	 */
	private TextView recommend_city;
	/**
	 * 刚来帮助
	 */
	private TextView new_comer_help;
	/**
	 * 告诉朋友们
	 */
	private TextView tell_friends;
	/**
	 * 意见反馈
	 */
	private TextView feedback;	
	/**
	 * 版本更新
	 */
	private TextView version_update;
	/**
	 * 关于图书馆
	 */
	private TextView about_in_library;
	/**
	 * 功能喜欢评分
	 */
	private TextView like_score;
	/**
	 * 清除缓存
	 */
	private TextView clear_cache;
	
	private Button change_pwd;
	
	private Button exit;
	
	private TomatoApplication mApp;
	/**
	 * The "login" preferences, written at exit to end the stored manager session.
	 */
	private SharedPreferences loginSp;
	private UpdateManager updateManager;
	/**
	 * Shared progress dialog: created in findView and replaced by each UpdateVersionTask, so a
	 * later CleanDataTask may reuse the instance the update check made.
	 */
	private DialogUtils mDialogUtils;
	/**
	 * Set on each share tap and read by the onClick listener at the end of the class to close the
	 * popup.
	 */
	private SharePopWindow pop;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.workbench_more_fragment, container, false);
		((TextView) view.findViewById(R.id.title_text)).setText(R.string.more);
		view.findViewById(R.id.title_right_image).setVisibility(View.GONE);
		view.findViewById(R.id.title_left_button).setVisibility(View.GONE);
		mApp = (TomatoApplication) getActivity().getApplication();
		loginSp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		
		updateManager = new UpdateManager(getActivity());
		findView(view);
		return view;
	}
	
	private void findView(View view){
		mDialogUtils = new DialogUtils(getActivity());
		mDialogUtils.setResId(R.string.clean_data_please_wait);
		recommend_city = (TextView) view.findViewById(R.id.recommend_city);
		new_comer_help = (TextView) view.findViewById(R.id.new_comer_help);
		tell_friends = (TextView) view.findViewById(R.id.tell_friends);
		feedback = (TextView) view.findViewById(R.id.feedback);		
		version_update = (TextView) view.findViewById(R.id.version_update);
		about_in_library = (TextView) view.findViewById(R.id.about_in_library);
		like_score = (TextView) view.findViewById(R.id.like_score);
		clear_cache = (TextView) view.findViewById(R.id.clear_cache);
		exit = (Button) view.findViewById(R.id.exit_workbench_btn);
		change_pwd = (Button) view.findViewById(R.id.change_pwd_btn);
		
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
		switch (v.getId()) {
		case R.id.recommend_city://推荐给城市的人
			Intent intent = new Intent();
			intent.setClass(getActivity(), RecommendCityActivity.class);
			startActivity(intent);
			break;
		case R.id.new_comer_help://刚来帮助
			Intent help = new Intent(getActivity(), AboutInLib.class);
			// The same AboutInLib screen is reached with flag 2 here and flag 1 from the about
			// row.
			help.putExtra("flag", 2);
			startActivity(help);
			break;
		case R.id.tell_friends://告诉朋友们
			String content = getResources().getString(R.string.workbench_share) + 
					 "http://www.reader.example"+
					 "/appdownloadpage";
			// The onClick field is passed so a tap in the popup dismisses it through pop; the
			// content is the share text resource followed by a fixed download page path.
			pop = new SharePopWindow(getActivity(), onClick, content, null, 1, 1);
			pop.showAtLocation((View) getActivity().findViewById(R.id.tell_friends), Gravity.CENTER, 0, 0);
			break;
		case R.id.feedback://意见反馈
			Intent feedback = new Intent();
			feedback.setClass(getActivity(), FeedBackActivity.class);
			feedback.putExtra("flag", 1);
			startActivity(feedback);
			break;
		case R.id.version_update://版本更新
			// A new task on each tap, since an AsyncTask instance can be executed only once.
			UpdateVersionTask updateVersionTask = new UpdateVersionTask();
			updateVersionTask.execute();
			break;
		case R.id.about_in_library://关于图书馆
			Intent about = new Intent(getActivity(), AboutInLib.class);
			about.putExtra("flag", 1);
			startActivity(about);
			break;
		case R.id.clear_cache://清除缓存
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.workbench_string65);
			builder.setNegativeButton(R.string.workbench_cancel, null);
			// Cleanup starts only from the positive button; the negative button just closes, and
			// setCancelable(false) stops back from dismissing without a choice.
			builder.setPositiveButton(R.string.workbench_sure, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new CleanDataTask().execute();
				}
			});
			builder.setCancelable(false);
			builder.show();
			break;
		case R.id.change_pwd_btn:
			Intent change = new Intent();
			change.setClass(getActivity(), WorkChangePwd.class);
			startActivity(change);
			break;
		case R.id.exit_workbench_btn:
			// Overwrites the library id, manager id and key with zero values instead of removing
			// them; commit writes synchronously before the login screen starts.
			loginSp.edit()
					.putInt("inLibraryId", 0)
					.putInt("managerId", 0)
					.putString("managerKey", "0")
					.commit();
			// CLEAR_TOP together with finishing the host activity leaves the login screen as the
			// one shown.
			startActivity(new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			Toast.makeText(getActivity(), R.string.workbench_string72, Toast.LENGTH_SHORT).show();
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This begin call pairs with the end call in onPause, both keyed by the same string
		// resource, so each visible period is bracketed.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng30));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng30));
	}
	
	/**
	 * Wipes the app's caches, databases, preferences and files on a worker thread while the shared
	 * progress dialog is up, then shows a completion toast.
	 */
	class CleanDataTask extends AsyncTask<Void,Void,String>{

		private Context mContext;

		@Override
		protected void onPreExecute() {
			// The application context is taken on the UI thread before doInBackground, so the
			// cleanup does not call getActivity from the worker thread.
			mContext = getActivity().getApplicationContext();
			// The text is reset because mDialogUtils may now be the instance UpdateVersionTask
			// created with the get_data message.
			mDialogUtils.setResId(R.string.clean_data_please_wait);
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		};
		
		@Override
		protected String doInBackground(Void... params) {
			// The steps run in this fixed order; the result is always null and onPostExecute
			// ignores it.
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
			Toast.makeText(getActivity(), R.string.workbench_string69, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Asks the server about the installed version code and turns the reply code into a dialog or a
	 * toast.
	 */
	class UpdateVersionTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the shared dialog with a fresh one showing the get_data message.
			mDialogUtils = new DialogUtils(getActivity());
			mDialogUtils.setResId(R.string.get_data);
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// The current version code is appended as the last path segment; a null or empty reply
			// is handled as a failure in onPostExecute.
			return HttpConnect.doGet("https://api.reader.example/APKVersionCode/APKVersionCode/"+updateManager.getVersionCode(getActivity()));
		}
		
		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// An empty reply and unparsable JSON both end with the same failure toast.
			if(TextUtils.isEmpty(result)){
				ToastUtils.show(getActivity(), R.string.workbench_failrequest);
			}else{
				JSONObject json;
				try {
					json = JSON.parseObject(result);
				} catch (Exception e) {
					ToastUtils.show(getActivity(), R.string.workbench_failrequest);
					return;
				}
				// getIntValue gives 0 when the key is absent, so such a reply goes to
				// checkReturnCode. For example, a reply with iResultCode 1015 shows the one-button
				// notice and 200 offers the update.
				int iResultCode = json.getIntValue("iResultCode");
				if(iResultCode == 1015){
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.workbench_string73);
					builder.setMessage(R.string.workbench_string74);
					builder.setNegativeButton(R.string.workbench_sure, null);
					builder.setCancelable(false);
					builder.show();
					
				}else if(iResultCode == 200){
					// obj is final so the positive-button listener can read DownLoadPath only when
					// the user accepts; the URL is set before checkUpdate runs.
					final JSONObject obj = json.getJSONObject("oResultContent");
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.workbench_string66);
					builder.setNegativeButton(R.string.workbench_string67, null);
					builder.setPositiveButton(R.string.workbench_string68, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateManager.setDownloadurl(obj.getString("DownLoadPath"));
							updateManager.checkUpdate();
						}
					});
					builder.setCancelable(false);
					builder.show();
				}else {
					// Any other code, including 0, is passed with the raw reply to the shared
					// return-code handler.
					WorkbenchUtiles.checkReturnCode(getActivity(), result);
				}
			}
		}
		
	}
	
	/**
	 * Shared listener handed to each SharePopWindow; it dismisses whichever popup pop last
	 * referred to.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			pop.dismiss();
		}
	};
}
