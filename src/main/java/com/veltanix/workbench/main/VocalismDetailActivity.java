/*
 * Shows one voice entry. onCreate reads the id and display extras, and init builds the views and
 * an adapter over the shared mDatas list. VocalismDetailTask then fetches the entry and appends
 * its image URLs to mDatas. Tapping an image opens VocalismImagePager with the whole URL list, the
 * tapped position, and the time and title received from the caller.
 */
package com.veltanix.workbench.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.component.NestListView;
import com.green.tomato.R;
import com.veltanix.TomatoApplication;
import com.veltanix.http.HttpUtils;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.activity.VocalismImagePager;
import com.veltanix.workbench.adapter.VocalismDetailImageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 呼声详情
 */
public class VocalismDetailActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Image URLs in reply order. The adapter holds this same list, so it is the list that must be
	 * filled before notifyDataSetChanged.
	 */
	private List<String> mDatas;
	private TomatoApplication mApp;
	private DialogUtils mDialogUtils;
	private TextView mVocalismTitle,mVocalismContent;
	private NestListView mListView;
	private VocalismDetailImageAdapter mAdapter;
	/**
	 * Not displayed on this screen; both values are only forwarded to the image pager.
	 */
	private String vocalism_time,vocalism_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vocalism_detail);
		vocalism_time = getIntent().getStringExtra("vocalism_time");
		vocalism_title = getIntent().getStringExtra("vocalism_title");
		init();
		// A missing vocalism_id becomes 0 and is still requested. init must run first because the
		// task uses mApp and mDialogUtils.
		new VocalismDetailTask().execute(getIntent().getIntExtra("vocalism_id", 0));
	}
	private void init() {
		findViewById(R.id.title_left_button).setOnClickListener(this);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.vocalism_detail);
		mVocalismTitle = (TextView)findViewById(R.id.vocalism_title);
		mVocalismContent = (TextView)findViewById(R.id.vocalism_content);
		mListView = (NestListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);
		mDatas = new ArrayList<String>();
		mAdapter = new VocalismDetailImageAdapter(this, mDatas);
		mListView.setAdapter(mAdapter);
		mApp = (TomatoApplication)getApplication();
		mDialogUtils = new DialogUtils(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_button:
			onBackPressed();
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getApplication(), VocalismImagePager.class);
		intent.putExtra("vocalism_time", vocalism_time);
		intent.putExtra("vocalism_title", vocalism_title);
		// mDatas is created as an ArrayList in init, so the cast holds. position indexes straight
		// into it; for example, tapping the third image passes image_index 2.
		intent.putExtra("image_urls", (ArrayList<String>)mDatas);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	//友盟
	public void onResume() {
		super.onResume();
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng34));
		WorkbenchUtiles.youMentTimeBegin(this);
	}
	
	//友盟
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng34));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
	
	public class VocalismDetailTask extends AsyncTask<Integer, Void, String>{
		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			// The request path carries the manager id, manager key, library id and voice id as
			// segments in that order, with an empty parameter map.
			return HttpUtils.request("https://api.library.example/InLibraryConsole/Voice/GetVoiceByVoiceId/"
					+ mApp.getManagerId() + "/" + mApp.getManagerKey()
					+ "/" + mApp.getInLibraryId() + "/" + params[0], new HashMap<String, String>());
		}
		
		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// When checkReturnCode reports true, handling ends here with the dialog already
			// dismissed.
			if (WorkbenchUtiles.checkReturnCode(VocalismDetailActivity.this, result)) {
				return ;
			}
			JSONObject json = JSON.parseObject(result);
			if (json.getIntValue("iResultCode") == 200) {
				JSONObject content = json.getJSONObject("oResultContent");
				mVocalismTitle.setText(content.getString("VoiceTitle"));
				mVocalismContent.setText(content.getString("VoiceContent"));
				JSONArray jArray = content.getJSONArray("Images");
				// Each Images element adds its VoiceImage string, so an entry with two images adds
				// two URLs.
				for (int i = 0; i < jArray.size(); i++) {
					JSONObject temp = jArray.getJSONObject(i);
					mDatas.add(temp.getString("VoiceImage"));
				}
				mAdapter.notifyDataSetChanged();
			} else {
				// Any code other than 200 only shows the failure toast, leaving the title, content
				// and image list empty.
				ToastUtils.show(VocalismDetailActivity.this, R.string.request_failed);
			}
		}
	}
}
