/*
 * Lets a user submit a book-exchange request for a number typed into one field, checking it on the
 * UI thread before sending it to the exchange API in a background task. The host must be
 * ExchangeBookActivity: init casts to it, and a successful reply calls its
 * refreshExchangeListFragment so the exchange list reloads. init runs from onActivityCreated,
 * after onCreateView has inflated the layout, because it reads views through getView().
 */
package com.veltanix.workbench.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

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
import java.util.Map;

//申请换书
public class ApplyExchangeFragment extends Fragment  implements OnClickListener{

	private EditText mEdit;
	private Activity mContext;
	private DialogUtils mDialogUtils ;
	private TomatoApplication mApp;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.apply_exchange_fragment, container, false);
		// The root view also listens for clicks, so a tap outside the field reaches onClick and
		// hides the soft keyboard; its id falls through to the default branch.
		view.setOnClickListener(this);
		
		//蓝色版
		if(BaseApp.LOGINFLAG == 2){
			WorkbenchUtiles.changeToCompanyBlueButton(view.findViewById(R.id.submit));
		} 
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		init();
	}

	private void init() {
		View view = getView();
		mEdit = (EditText) view.findViewById(R.id.edit);
		
		WorkbenchUtiles.autoCloseEditTextHint(mEdit, R.string.workbench_string32);
		
		// The cast fails at once if the fragment is hosted by any other activity.
		mContext = (ExchangeBookActivity) getActivity();
		view.findViewById(R.id.submit).setOnClickListener(this);
		
		mDialogUtils = new DialogUtils(mContext);
		mApp = (TomatoApplication) mContext.getApplication();
	}

	@Override
	public void onClick(View v) {
		
		WorkbenchUtiles.closeSoftKeyboard(getActivity(), getView());
		
		switch (v.getId()) {
		case R.id.submit:
			if(TextUtils.isEmpty(mEdit.getText())){
				ToastUtils.show(mContext, R.string.workbench_string84);
				break;
			}
			
			// Checks run in order: empty, more than four characters, then below 80. Capping the
			// length at four keeps parseInt well inside int range. For example, 75 is rejected by
			// the third check and 120 is sent.
			if(mEdit.getText().toString().trim().length()>4){
				ToastUtils.show(mContext, R.string.apply_exchange_exceed_tips);
				break;
			}
			
			if(Integer.parseInt(mEdit.getText().toString().trim())<80){
				ToastUtils.show(mContext, R.string.workbench_string33);
				break;
			}
			
			ApplyBookExchangeTask task = new ApplyBookExchangeTask();
			task.execute(mEdit.getText().toString().trim());
			break;
		default:
			break;
		}
	}
	
	//申请换书的后台任务
		class ApplyBookExchangeTask extends AsyncTask<String, Void, String>{

			@Override
			protected void onPreExecute() {
				mDialogUtils.show();
				
				mDialogUtils.cancleDialog();
			}

			@Override
			protected String doInBackground(String... params) {
				// The trimmed value becomes the last path segment, after the manager id, manager
				// key and library id. The request is sent with an empty parameter map.
				StringBuilder urlBuilder = new StringBuilder("https://api.readhub.example/InLibraryConsole/BookExchange/ApplyBookExchange/").append(mApp.getManagerId()).append("/")
						.append(mApp.getManagerKey()).append("/").append(mApp.getInLibraryId()).append("/");
				
				urlBuilder.append(params[0]);
				Map<String, Object> param = new HashMap<String, Object>();
			    return HttpUtils.request(urlBuilder.toString(), param);
			}

			@Override
			protected void onPostExecute(String result) {
				mDialogUtils.dismiss();
				
				// Only a reply that checkReturnCode does not flag is parsed. Code 201 means the
				// request was accepted, so the field is cleared and the host's list is refreshed.
				if(!WorkbenchUtiles.checkReturnCode(getActivity(), result)){
					JSONObject obj = JSON.parseObject(result);
					int iResultCode = obj.getIntValue("iResultCode");
					if(iResultCode==201){
						ToastUtils.show(getActivity(), R.string.workbench_string25);
						mEdit.setText("");
						
						((ExchangeBookActivity) getActivity()).refreshExchangeListFragment(); //申请成功，则刷新换书列表界面
						
					}
				}
			}
			
		}


}
