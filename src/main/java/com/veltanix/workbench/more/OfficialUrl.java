/*
 * Opens a fixed web address in a full-screen WebView with JavaScript and zoom turned on. Progress
 * and page-finish events are only logged. Links tapped inside the page load in this same WebView.
 */
package com.veltanix.workbench.more;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.green.tomato.R;

public class OfficialUrl extends Activity{

	
	public static final String TAG = "OfficialUrl";

	private WebView mWebView;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.official_url);
		mWebView = (WebView) findViewById(R.id.official_wv);
		mWebView.setBackgroundColor(Color.WHITE);
		
		// This is the first page loaded when the activity is created.
		String url = "http://www.bookshelf.example";
		
	      //初始化方法
        WebSettings webSettings = mWebView.getSettings();
		
        // Takes focus so that form fields on the page can receive key input.
        mWebView.requestFocus();
        //启用支持JavaScript  
        webSettings.setJavaScriptEnabled(true);  
        //强制获得焦点
        mWebView.setFocusable(true);
        //启用支持缩放
        webSettings.setBuiltInZoomControls(true);
        //滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上 
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        
        //监听加载进度
        mWebView.setWebChromeClient(new WebChromeClient() {  
            // Only logs the loading percentage, from 0 to 100, and leaves the default handling in
            // place.
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i(TAG, "newProgress: "+newProgress);
                super.onProgressChanged(view, newProgress);  
            }  
        });
        mWebView.setWebViewClient(new WebViewClient(){
        	//点击网页里面的链接还是在当前的webview里跳转
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		Log.i(TAG, "URL : "+url);
        		// Logs whether the URL contains the given marker. The result only goes to the log
        		// and does not affect loading.
        		Log.i(TAG, "URL : "+url.contains("&cmd=success&"));
                // Loading the URL here and returning true keeps the navigation inside this
                // WebView.
                loadUrl(view, url);    
                return true;
            } 
        	public void onPageFinished(WebView view, String url) {
        		Log.i(TAG, "onPageFinished"+url);
        		super.onPageFinished(view, url);
        	}
        
        	});
        
        
        //WebView加载web资源  
		loadUrl(mWebView, url);
	}
	
	/**
	 * Every load in this activity, including the first one, goes through this helper.
	 */
	private void loadUrl(WebView webView, String url) {
		webView.loadUrl(url);
	}
}
