/*
 * Shows the details of one recommended book. onCreate reads the RecommendId extra, and init binds
 * the views, wires the back and link clicks, and starts getBookInfoTask only when that id is
 * non-empty. The task fetches the detail JSON off the main thread. Back on the main thread it
 * fills the cover, name, author, publisher, recommender and reason views, and keeps the book link
 * in linkURL. A tap on the link view opens AllWebView with that URL, so the link does nothing
 * until a load has succeeded.
 */
package com.veltanix.company.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.company.manager.entity.RecommendBookDetail;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.reader.activity.AllWebView;
import com.veltanix.utils.DialogUtils;
import com.veltanix.workbench.WorkbenchUtiles;

public class RecommendBookDetailActivity extends Activity implements View.OnClickListener
{
	private DialogUtils mDialogUtils;
	/**
	 * Recommendation id from the launching intent; when it is null or empty, no detail request is
	 * made and the views stay as laid out.
	 */
	private String RecommendId;
	private ImageView bookCover;
	private TextView bookName;
	private TextView bookAuthor;
	private TextView bookPublishing;
	private TextView bookRecommend;
	private TextView bookContent;
	/**
	 * Set only after a successful load and null before then, so onClick ignores link taps until
	 * that point.
	 */
	private String linkURL;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbenchcompany_recommendbookdetail);

		RecommendId = getIntent().getStringExtra("RecommendId");
		init();

	}

	void init()
	{
		bookCover = (ImageView) findViewById(R.id.bookcover);
		bookName = (TextView) findViewById(R.id.bookname);
		bookAuthor = (TextView) findViewById(R.id.author);
		bookPublishing = (TextView) findViewById(R.id.publishing);
		bookRecommend = (TextView) findViewById(R.id.recommend);
		bookContent = (TextView) findViewById(R.id.content);

		mDialogUtils = new DialogUtils(this);

		findViewById(R.id.title_left_button).setOnClickListener(this);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_text)).setText("图书详情");
		findViewById(R.id.link).setOnClickListener(this);

		if (!TextUtils.isEmpty(RecommendId))
		{
			new getBookInfoTask().execute();
		}

		WorkbenchUtiles.changeToCompanyTitle(this, null);

	}

	@Override
	public void onClick(final View v)
	{
		switch (v.getId())
		{
		case R.id.title_left_button:
			onBackPressed();
			break;
		case R.id.link:
			if (!TextUtils.isEmpty(linkURL))
			{
				Intent intent = new Intent(RecommendBookDetailActivity.this, AllWebView.class);
				intent.putExtra("url", linkURL);
				intent.putExtra("tag", 2);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	class getBookInfoTask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}

		@Override
		protected String doInBackground(final Void... params)
		{
			return WorkBenchLogic.getRecommendBookDeatil(RecommendId);
		}

		@Override
		protected void onPostExecute(final String result)
		{
			// Dismissed before any result check, so the dialog closes on failed and successful
			// loads alike.
			mDialogUtils.dismiss();
			// Parsing goes ahead only when checkReturnCode returns false, and the views change
			// only if iResultCode is then 200; any other code leaves them untouched.
			if (!WorkbenchUtiles.checkReturnCode(RecommendBookDetailActivity.this, result))
			{
				JSONObject json = JSON.parseObject(result);
				if (json.getIntValue("iResultCode") == 200)
				{
					RecommendBookDetail entity = JSON.parseObject(json.getString("oResultContent"), RecommendBookDetail.class);
					// The entity's image path is appended to a fixed host prefix to build the full
					// cover address.
					ImageLoader.getInstance().displayImage("http://www.bookshop.example" + entity.getBook_ImgPath(), bookCover);
					bookName.setText(entity.getBookName());
					bookAuthor.setText(entity.getBookAuthor());
					bookPublishing.setText(entity.getBook_Concern());
					bookRecommend.setText(entity.getRecommendPople());
					bookContent.setText(entity.getRecommendReason());
					linkURL = entity.getBookLink();
				}

			}
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// These Begin calls pair with the End calls in onPause on the same string resource, so
		// each visible period of this screen is bracketed.
		WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng17));
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng17));
		WorkbenchUtiles.youMentTimeEnd(this);
	}
}
