package com.veltanix.workbench.more;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.workbench.WorkbenchUtiles;

/**
 * 关于与帮助网页：flag 1 关于，2 工作台（图书馆管理员）帮助，3 读者新手帮助，
 * 4 企业版帮助（网址 adress，标题为字符串资源 id title）
 */
public class AboutInLib extends Activity implements View.OnClickListener {

	public static final String TAG = "AboutInLib";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_in_lib);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_text);
		int flag = getIntent().getIntExtra("flag", 1);
		String url;
		switch (flag) {
		case 2:
			title.setText("工作台帮助");
			url = "http://www.library-app.example/App_Wap/inlibrary/help.htm";
			break;
		case 3:
			title.setText("新手帮助");
			url = "http://www.library-app.example/App_Wap/public/help.htm";
			break;
		case 4:
			title.setText(getIntent().getIntExtra("title", R.string.workbench_biaoshi2));
			url = getIntent().getStringExtra("adress");
			break;
		default:
			title.setText("关于IN LIBRARY");
			url = "http://www.library-app.example/App_Wap/public/about.htm";
			break;
		}
		// 企业版（企业管理员登录后，或企业版帮助）用企业标题栏
		if (flag == 4 || BaseApp.LOGINFLAG == 2) {
			WorkbenchUtiles.changeToCompanyTitle(this, null);
		}

		mWebView = (WebView) findViewById(R.id.about_in_lib_wv);
		mWebView.setBackgroundColor(Color.WHITE);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(new WebViewClient() {
			// 点击网页里面的链接还是在当前的webview里跳转
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "URL : " + url);
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		WorkbenchUtiles.youMentTimeBegin(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WorkbenchUtiles.youMentTimeEnd(this);
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}
}
