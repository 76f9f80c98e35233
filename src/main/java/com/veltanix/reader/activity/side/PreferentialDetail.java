/*
 * Shows one entry fetched by the id passed in the "vocalismId" intent extra. onCreate binds the
 * views, then starts VocalismDetailTask, which shows a dialog, downloads the entry over HTTP off
 * the main thread and, back on the main thread, fills the title, the body text and a list of image
 * strings. The image list is one ArrayList shared with VocalismDetailImageAdapter, so the task
 * only appends to it and then notifies the adapter. onResume and onPause call matching
 * WorkbenchUtiles begin and end methods with the same youmeng78 string.
 */
package com.veltanix.reader.activity.side;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.component.NestListView;
import com.green.tomato.R;
import com.veltanix.http.HttpConnect;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.LogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.adapter.VocalismDetailImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class PreferentialDetail extends Activity implements View.OnClickListener
{

	private String TAG = "PreferentialDetail";

	private TextView mVocalismTitle;
	private TextView mVocalismContent;
	private NestListView mListView;

	private List<String> mDatas;
	private VocalismDetailImageAdapter mAdapter;

	private DialogUtils mDialogUtils;

	private String vocalismId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vocalism_detail);
		vocalismId = getIntent().getExtras().getString("vocalismId");

		Log.i(TAG, "PreferentialDetail vocalismId = " + vocalismId);
		init();
		// Must follow init(), because the task uses mDialogUtils, mDatas and mAdapter, which
		// init() creates.
		new VocalismDetailTask().execute();

	}

	private void init()
	{
		findViewById(R.id.title_left_button).setOnClickListener(this);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.vocalism_detail);

		mVocalismTitle = (TextView) findViewById(R.id.vocalism_title);
		mVocalismContent = (TextView) findViewById(R.id.vocalism_content);
		mListView = (NestListView) findViewById(R.id.listView);
		mDatas = new ArrayList<String>();
		// The adapter keeps this list; rows appear only after entries are added to it and
		// notifyDataSetChanged is called.
		mAdapter = new VocalismDetailImageAdapter(this, mDatas);
		mListView.setAdapter(mAdapter);

		mDialogUtils = new DialogUtils(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_left_button:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	public class VocalismDetailTask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(Void... params)
		{
			String url = "https://api.reader-books.example/LibraryVoice/GetVoiceByVoiceId/";
			// The id from the intent extra is appended as the last path segment of the fixed
			// endpoint.
			url += vocalismId;

			return HttpConnect.doGet(url);
		}

		@Override
		protected void onPostExecute(String result)
		{
			mDialogUtils.dismiss();
			Log.i(TAG, "PreferentialDetail result = " + result);
			// A null or empty body is reported as a failed request, and nothing is parsed.
			if (TextUtils.isEmpty(result))
			{
				ToastUtils.show(PreferentialDetail.this, R.string.request_failed);
			}
			else
			{
				JSONObject json = JSON.parseObject(result);
				// Only result code 200 fills the screen; any other code shows the server's
				// sResultMsgCN text instead.
				if (json.getIntValue("iResultCode") == 200)
				{
					JSONObject content = json.getJSONObject("oResultContent");
					mVocalismTitle.setText(content.getString("VoiceTitle"));
					mVocalismContent.setText(content.getString("VoiceContent"));

					JSONArray jArray = content.getJSONArray("Images");
					// Each element of Images adds its VoiceImage string in array order, so three
					// elements give three adapter rows.
					for (int i = 0; i < jArray.size(); i++)
					{
						JSONObject temp = jArray.getJSONObject(i);
						mDatas.add(temp.getString("VoiceImage"));
					}
					LogUtils.i("size=" + mDatas.size());
					mAdapter.notifyDataSetChanged();
				}
				else
				{
					ToastUtils.show(PreferentialDetail.this, json.getString("sResultMsgCN"));
				}
			}
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with the End calls in onPause, which use the same youmeng78 string, so each
		// visible period is bracketed by a begin and an end.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng78));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng78));
		WorkbenchUtiles.youMentTimeEnd(this);
	}

}
