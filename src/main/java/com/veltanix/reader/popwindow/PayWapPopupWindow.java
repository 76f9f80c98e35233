/*
 * Shows an HTML string given by the caller in a full-screen popup web view with JavaScript,
 * automatic window opening, plugins and file access enabled. Links followed from that page load
 * inside the same web view through MyWebViewClient. A release on the root above the web panel
 * closes the popup. The overridden dismiss destroys the web view, so a new instance is needed to
 * show a page again.
 */
package com.veltanix.reader.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.green.tomato.R;

public class PayWapPopupWindow extends PopupWindow {

	private View mMenuView;
	private WebView mWebView;

	public PayWapPopupWindow(Activity context, String result) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.pay_wap_lpopup_layout, null);

		mWebView = (WebView) mMenuView.findViewById(R.id.store_detail);
		final WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(PluginState.ON);
		settings.setAllowFileAccess(true);
		settings.setLoadWithOverviewMode(true);
		// SINGLE_COLUMN together with overview mode fits the page to the popup's width.
		settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		settings.setDefaultTextEncodingName("UTF-8");

		// Result is read as plain, not base64, data. Characters such as '#' or '%' in it are
		// kept as written.
		mWebView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
		// Set after the page is loaded, but it still governs links followed from it.
		mWebView.setWebViewClient(new MyWebViewClient());

		setContentView(mMenuView);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);

		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);

		mMenuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Uses the same closing rule as the other popups: an ACTION_UP above the top of
				// pay_web_layout (getTop, relative to its parent) dismisses. For example, with a
				// top of 600 a release at y=200 closes. The println calls only log the two values.
				int height = mMenuView.findViewById(R.id.pay_web_layout)
						.getTop();
				System.out.println("===============height=================" + height);
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					System.out.println("===============y=================" + y);
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Hides and then destroys the web view after the window closes, releasing its page and
	 * scripts.
	 */
	public void dismiss() {
		super.dismiss();
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
			mWebView.destroy();
		}
	}

	public void setViewGone(int position) {
		switch (position) {
		case 0:

		}

	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every followed link in this same view and returns true, so the system browser
			// is never asked to handle it.
			view.loadUrl(url);
			return true;
		}
	}
}
