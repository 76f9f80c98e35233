/*
 * Opens the webmail login page that matches the emailSuffix extra inside a WebView with JavaScript
 * and zoom controls on and a white background. An unlisted suffix leaves the page blank and shows
 * a toast.
 */
package com.veltanix.reader.activity.my;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.green.tomato.R;
import com.veltanix.utils.ToastUtils;

//邮箱登录这修改密码
public class EmailChangePassword extends Activity {
	
	private WebView mWebView;
	private String emailSuffix;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_web);
		
		Bundle bundle = getIntent().getExtras();
		emailSuffix = bundle.getString("emailSuffix");

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.setBackgroundColor(0xFFFFFFFF);
		WebSettings webSettings = mWebView.getSettings();
		mWebView.requestFocus();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setFocusable(true);
		webSettings.setBuiltInZoomControls(true);
		mWebView.setScrollBarStyle(0);

		// This table is shorter than the one in ChangePsw and has no "vip." entries; matching is
		// exact and case-sensitive.
		if (emailSuffix.equals("qq.com")) {
			mWebView.loadUrl("http://mail.qq.com");
		} else if (emailSuffix.equals("sina.com")) {
			mWebView.loadUrl("http://mail.sina.com.cn");
		} else if (emailSuffix.equals("163.com")) {
			mWebView.loadUrl("http://mail.163.com");
		} else if (emailSuffix.equals("126.com")) {
			mWebView.loadUrl("http://mail.126.com");
		} else if (emailSuffix.equals("sohu.com")) {
			mWebView.loadUrl("http://mail.sohu.com/");
		} else if (emailSuffix.equals("tom.com")) {
			mWebView.loadUrl("http://mail.tom.com/");
		} else if (emailSuffix.equals("sogou.com")) {
			mWebView.loadUrl("http://mail.sogou.com/");
		} else if (emailSuffix.equals("139.com")) {
			mWebView.loadUrl("http://mail.10086.cn/");
		}else {
			ToastUtils.show(EmailChangePassword.this, R.string.no_support_this_email);
		}
	}


}
