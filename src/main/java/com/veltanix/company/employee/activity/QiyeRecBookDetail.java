/*
 * Shows the details of one recommended book, whose id arrives in the "RecommendId" intent extra.
 * onCreate reads the id and init binds the views, then starts getBookInfoTask only when the id is
 * non-empty. The task fetches a JSON string off the main thread and, when iResultCode is 200,
 * fills the views and keeps the book link in linkURL. Tapping the link view opens that address
 * with an ACTION_VIEW intent. onResume and onPause bracket the visible period with paired
 * WorkbenchUtiles begin/end calls keyed by the same string resource.
 */
package com.veltanix.company.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.company.manager.entity.RecommendBookDetail;
import com.veltanix.logic.ReaderAndEmployeeLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

/**推荐图书详情
 * @Filename QiyeRecBookDetail.java
 */
public class QiyeRecBookDetail extends Activity implements View.OnClickListener {
	
	private ImageView bookCover;
	private TextView bookName, bookAuthor, bookPublishing, bookRecommend, bookContent;
	private DialogUtils mDialogUtils;
	private String RecommendId;
	/**
	 * Set only after a successful getBookInfoTask and null until then, which is why the link click
	 * checks it before building an intent.
	 */
	private String linkURL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbenchcompany_recommendbookdetail);
		// Null when the caller put no such extra; init then skips the request and the views keep
		// their layout defaults.
		RecommendId = getIntent().getStringExtra("RecommendId");
		init();
	}

	void init() {
		bookCover = (ImageView) findViewById(R.id.bookcover);
		bookName = (TextView) findViewById(R.id.bookname);
		bookAuthor = (TextView) findViewById(R.id.author);
		bookPublishing = (TextView) findViewById(R.id.publishing);
		bookRecommend = (TextView) findViewById(R.id.recommend);
		bookContent = (TextView) findViewById(R.id.content);
		mDialogUtils = new DialogUtils(this);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_text)).setText("推荐图书详情");
		findViewById(R.id.link).setOnClickListener(this);
		
		if (!TextUtils.isEmpty(RecommendId)) {
			new getBookInfoTask().execute();
		}
		WorkbenchUtiles.changeToCompanyTitle(this, null);
	}

	/**
	 * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the UI
	 * thread, so the views are touched only in those two.
	 */
	class getBookInfoTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
			
		}

		@Override
		protected String doInBackground(Void... params) {
			return ReaderAndEmployeeLogic.getRecommendBookDeatil(RecommendId);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			
			Log.i("recbookdetail", "recbookdetail result = " + result);
			
			// Returns early when checkReturnCode reports true; past this point the result is
			// parsed as JSON.
			if (WorkbenchUtiles.checkReturnCode(QiyeRecBookDetail.this, result)) {
				return;
			}
			
			JSONObject json = JSON.parseObject(result);
			int code = json.getIntValue("iResultCode");
			
			// Any code other than 200 only shows a failure toast and leaves the views and linkURL
			// as they were.
			if (code == 200) {
				RecommendBookDetail entity = JSON.parseObject(json.getString("oResultContent"), RecommendBookDetail.class);
				// The image path from the response is appended directly to a fixed host prefix, so
				// it has to arrive as a path ready to be joined onto that prefix.
				ImageLoader.getInstance().displayImage("http://www.bookapp.example" + entity.getBook_ImgPath(), bookCover);
				bookName.setText(entity.getBookName());
				bookAuthor.setText(entity.getBookAuthor());
				bookPublishing.setText(entity.getBook_Concern());
				bookRecommend.setText(entity.getRecommendPople());
				bookContent.setText(entity.getRecommendReason());
				linkURL = entity.getBookLink();
			} else {
				ToastUtils.show(getApplicationContext(), R.string.workbench_failrequest);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			onBackPressed();
			break;
		case R.id.link:
			// Taps before the detail has loaded, or on an empty link, are ignored.
			if (!TextUtils.isEmpty(linkURL)) {
				Intent intent = new Intent();
		        intent.setAction("android.intent.action.VIEW");
		        Uri content_url = Uri.parse(linkURL);
		        intent.setData(content_url);
		        startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		// The begin calls here and the end calls in onPause use the same resource string, so each
		// visible period forms one matched pair.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng17));
		WorkbenchUtiles.youMentTimeBegin(QiyeRecBookDetail.this);
	}
	@Override
	public void onPause(){
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng17));
		WorkbenchUtiles.youMentTimeEnd(QiyeRecBookDetail.this);
	}
}
