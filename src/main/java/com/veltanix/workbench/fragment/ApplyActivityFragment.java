/*
 * A form for submitting a new activity application, shown above a list of theme activities that
 * can be applied for. onCreateView finds the views and registers clicks, then calls init, which
 * starts getCanApplyThemeActivity and builds the category picker. That task inflates one row per
 * returned item and appends it to the form layout; tapping a row opens WorkbenchThemeDetails with
 * the item. Submit checks the fields and then sends them through ApplyActivityTask. A 201 reply
 * clears the form and sends message 1 to InLibraryActivitiesActivity's handler.
 */
package com.veltanix.workbench.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.TomatoApplication;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.activity.WorkbenchThemeDetails;
import com.veltanix.workbench.entity.SingleAndThemeActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ApplyActivityFragment extends Fragment implements View.OnClickListener{
	private EditText mTitle;
	private EditText mContent;
	private EditText mCategory;
	private EditText mContact;
	private EditText mTelephone;
	private Button mSubmit;
	private Activity mContext;
	private TomatoApplication mApp;
	private DialogUtils mDialogUtils;
	private LinearLayout layout;
	private List<SingleAndThemeActivity> list;
	private LayoutInflater inflater;
	private View view;
	/**
	 * The order of these labels matters, because the chosen index decides the type number sent
	 * with the application.
	 */
	private String items[]={"电影","分享会","展览","演出"};
	private AlertDialog.Builder builder;
	/**
	 * Stays 0 until the picker sets it. Submit checks the category text, not this value.
	 */
	private int type;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 view=inflater.inflate(R.layout.apply_activity_fragment, container,false);
		 // The outer layout is registered as well, so a tap outside the fields reaches onClick.
		 // There it hides the soft keyboard and falls into the default branch.
		 view.findViewById(R.id.workbench_applyactivity_layout).setOnClickListener(this);
		 mTitle=(EditText)view.findViewById(R.id.title);
		 mContent=(EditText)view.findViewById(R.id.workbench_applyactivity_content);
		 mCategory=(EditText)view.findViewById(R.id.workbench_applyactivity_category);
		 mContact=(EditText)view.findViewById(R.id.workbench_applyactivity_contact);
			WorkbenchUtiles.autoCloseEditTextHint(mContact,R.string.workbench_string31);
		mTelephone=(EditText)view.findViewById(R.id.workbench_applyactivity_telephone);
		mSubmit=(Button)view.findViewById(R.id.workbench_applyactivity_submit);
		layout=(LinearLayout)view.findViewById(R.id.workbench_applyactivity_layout);
		mSubmit.setOnClickListener(this);
		mCategory.setOnClickListener(this);
		view.findViewById(R.id.workbench_applyactivity_type).setOnClickListener(this);
		init();
		
		return view;
	}
	@Override
	public void onClick(View v) {
		// Runs for every click, including submit and the picker, before the switch.
		WorkbenchUtiles.closeSoftKeyboard(getActivity(), view.findViewById(R.id.workbench_applyactivity_layout));
		switch (v.getId()) {
		case R.id.workbench_applyactivity_submit:
			// Checks run in a fixed order and only the first failure is shown: title, phone,
			// category, contact, content, then content under 10 characters and phone under 11.
			// Each is measured after trimming, so a 9-character content fails even when every
			// other field is filled.
			if(TextUtils.isEmpty(mTitle.getText().toString().trim())){
				ToastUtils.show(getActivity(), R.string.workbench_string77);
			}else if(TextUtils.isEmpty(mTelephone.getText().toString().trim())){
				ToastUtils.show(getActivity(), R.string.workbench_string78);
			}else if(TextUtils.isEmpty(mCategory.getText().toString().trim())){
				ToastUtils.show(getActivity(), R.string.workbench_string79);
			}else if(TextUtils.isEmpty(mContact.getText().toString().trim())){
				ToastUtils.show(getActivity(), R.string.workbench_string80);
			}else if(TextUtils.isEmpty(mContent.getText().toString().trim())){
				ToastUtils.show(getActivity(), R.string.workbench_string81);
			}else if(mContent.getText().toString().trim().length()<10){
				ToastUtils.show(getActivity(), R.string.workbench_string82);
			}else if(mTelephone.getText().toString().trim().length()<11){
				ToastUtils.show(getActivity(), R.string.workbench_string83);
			}else{
				// Only these five keys are sent. The category is sent as its type number, never as
				// its text.
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("ActivityTitle", mTitle.getText().toString().trim());
				map.put("ActivityContent", mContent.getText().toString().trim());
				map.put("ActivityType", type+"");
				map.put("ActivityProposerName", mContact.getText().toString().trim());
				map.put("ActivityProposerContactNum", mTelephone.getText().toString().trim());
				new ApplyActivityTask().execute(map);
			}
			
			break;
		case R.id.workbench_applyactivity_category:
			// Both the category field and the type row open the same picker.
			builder.show();
			break;
		case R.id.workbench_applyactivity_type:
			builder.show();
			break;
		default:
			break;
		}
		
	}
	
	public void init(){
		mContext=getActivity();
		mDialogUtils=new DialogUtils(mContext);
		inflater=LayoutInflater.from(getActivity());
		mApp=(TomatoApplication) mContext.getApplication();
		new getCanApplyThemeActivity().execute("https://api.app.example/InLibraryConsole/Activity/GetCanApplyThemeActivityList/"+mApp.getManagerId()+"/"+mApp.getManagerKey()+"/"+mApp.getInLibraryId());
		builder=new AlertDialog.Builder(getActivity());
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCategory.setText(items[which]);
				// activity types are numbered from 1
				type=which+1;
			}
		});
	}
	class getCanApplyThemeActivity extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			return HttpConnect.doGet(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			if(TextUtils.isEmpty(result)){
				ToastUtils.show(getActivity(), R.string.workbench_failrequest);
			}else{
				JSONObject json=JSON.parseObject(result);
				if(json.getIntValue("iResultCode")==200){
					// Each successful reply replaces list. The row click listeners later read from
					// it by index.
					list=JSON.parseArray(json.getString("oResultContent"), SingleAndThemeActivity.class);
					for(int i=0;i<list.size();i++){
						// An IsApplied value of "false" gets the first audit label, and any other
						// value gets the second.
						if(list.get(i).getIsApplied().equals("false")){
							list.get(i).setAuditState("申请主题活动");
						}else{
							list.get(i).setAuditState("审核中");
						}
						View view=inflater.inflate(R.layout.workbench_applyactivity_item, null);
						((TextView)view.findViewById(R.id.workbench_applyactivity_item_title)).setText(list.get(i).getActivityTitle());
						// date part "yyyy.MM.dd" is shown as "yyyy-MM-dd"
						String time[]=list.get(i).getCreateTime().split(" ");
						// If the date part has fewer than three dot-separated pieces, the time
						// text is left unset. For example, "a.b.c" is shown as "a-b-c".
						if(time.length>0){
							String date[]=time[0].split("[.]");
							if(date.length>2){
								((TextView)view.findViewById(R.id.workbench_applyactivity_item_time)).setText(date[0]+"-"+date[1]+"-"+date[2]);
							}
						}
						((TextView)view.findViewById(R.id.workbench_applyactivity_item_content)).setText(list.get(i).getActivityContent());
						ImageView imageView=(ImageView)view.findViewById(R.id.workbench_applyactivity_item_cover);
						ImageLoader.getInstance().displayImage("http://www.app.example"+list.get(i).getActivityPoster(), imageView);
						// A final copy of the loop index, so each click listener passes the item
						// at its own position.
						final int a=i;
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(getActivity(),WorkbenchThemeDetails.class);
								intent.putExtra("item",(Serializable)list.get(a));
								startActivity(intent);
							}
						});
						// Each row is added after the layout's existing children.
						layout.addView(view);
					}
				}
			}
			
		}

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}
		
	}
	
	class ApplyActivityTask extends AsyncTask<HashMap<String, String>, Void, String>{

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			// The form map is sent to a path made from the manager id, manager key and library id.
			return HttpUtils.request("https://api.app.example/InLibraryConsole/Activity/ApplySingleActivity/"+mApp.getManagerId()+"/"+mApp.getManagerKey()+"/"+mApp.getInLibraryId(), params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// The reply is parsed only when checkReturnCode returns false, and only code 201 is
			// treated as success.
			if(!WorkbenchUtiles.checkReturnCode(getActivity(), result)){	
				JSONObject json=JSON.parseObject(result);
				if(json.getIntValue("iResultCode")==201){
					mTitle.setText("");
					mContent.setText("");
					mCategory.setText("");
					mContact.setText("");
					mTelephone.setText("");
					ToastUtils.show(getActivity(), R.string.workbench_string25);
					// Tells InLibraryActivitiesActivity, through its static handler, with an empty
					// message whose what is 1.
					InLibraryActivitiesActivity.handler.sendEmptyMessage(1);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}
		
	}
	 /**
	  * The begin call here and the end call in onPause use the same string resource, so together
	  * they bracket the time this fragment is visible.
	  */
	 @Override
	    public void onResume() {
	    	super.onResume();
	    	WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng42));
	    }
	    @Override
	    public void onPause() {
	    	super.onPause();
	    	WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng42));
	    }
	
}
