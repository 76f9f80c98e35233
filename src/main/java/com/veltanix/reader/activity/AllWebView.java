/*
 * Shows a web page in a WebView with JavaScript and zoom turned on, loading the url extra when it
 * is not empty. The title bar follows each page's title, except when the type extra is "1", where
 * a fixed refund title stays. A tag extra of 2 switches to the company title bar. Links open in
 * the same view, and both the back key and the left title button step back through the page
 * history before closing the screen.
 */
package com.veltanix.reader.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.workbench.WorkbenchUtiles;

/**
 * 网页界面：打开 url（广告、二维码、豆瓣图书页、推荐链接、退款说明等）。
 * tag 为 2 时用企业版标题栏；type 为 "1" 时是退款说明页。
 */
public class AllWebView extends Activity implements View.OnClickListener {

	public static final String TAG = "AllWebView";

	private WebView mWebView;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_webview);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		title = (TextView) findViewById(R.id.title_text);
		// tag defaults to 1 when absent, so only an explicit 2 changes the title bar.
		if (getIntent().getIntExtra("tag", 1) == 2) {
			WorkbenchUtiles.changeToCompanyTitle(this, null);
		}
		if ("1".equals(getIntent().getStringExtra("type"))) {
			title.setText("退款说明");
		}
		String url = getIntent().getStringExtra("url");

		mWebView = (WebView) findViewById(R.id.all_webview);
		mWebView.setBackgroundColor(Color.WHITE);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				super.onReceivedTitle(view, pageTitle);
				// 退款说明用固定标题，其他页面用网页标题
				if (!"1".equals(getIntent().getStringExtra("type"))) {
					title.setText(pageTitle);
				}
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			// 点击网页里面的链接还是在当前的webview里跳转
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "URL : " + url);
				// Returning true tells the WebView the app has handled the link, so this loadUrl
				// is what actually loads the new page.
				view.loadUrl(url);
				return true;
			}
		});
		// A missing or empty url leaves the view blank instead of loading it.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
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
	protected void onDestroy() {
		// destroy frees the WebView and runs before super.onDestroy. The view must not be used
		// after this.
		mWebView.destroy();
		super.onDestroy();
	}
}
