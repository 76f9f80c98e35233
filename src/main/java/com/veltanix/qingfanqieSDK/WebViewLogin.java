/*
 * Fallback sign-in that loads a web page in a WebView and lets its script report back through a
 * Java object exposed as JavaScriptInterface. requestSuccessed stores CardID, UserKey and UserName
 * as the RESULT_OK result. closeView shows a confirmation dialog whose button finishes the
 * activity, which delivers that result.
 */
package com.veltanix.qingfanqieSDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewLogin extends Activity {
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(client1);
		webView.setWebChromeClient(client2);
		webView.addJavascriptInterface(new JavaScriptBean(), "JavaScriptInterface");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); 
		webView.loadUrl("https://api.bookclub.example/OATH/qfqoath.html");
		webView.getSettings().setSupportZoom(true);
	}
	
	private WebViewClient client1 = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every link itself instead of handing it to
			// another app.
			return false;
		}
	};
	
	private WebChromeClient client2 = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Delegates to the default handling, so script alerts behave as if no client were set.
			return super.onJsAlert(view, url, message, result);
		}
	};
	
	class JavaScriptBean {
		@JavascriptInterface
		public void requestSuccessed(String CardID, String UserKey, String UserName) {
			// Setting the result does not close the activity; the values reach the caller only
			// when it finishes, such as from closeView's dialog.
			setResult(Activity.RESULT_OK, new Intent().putExtra("CardID", CardID)
					.putExtra("UserKey", UserKey).putExtra("UserName", UserName));
		}
		
		@JavascriptInterface
		public void closeView() {
			new AlertDialog.Builder(WebViewLogin.this).setMessage("登陆成功，点确定返回")
				.setCancelable(false).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
		}
	}
}
