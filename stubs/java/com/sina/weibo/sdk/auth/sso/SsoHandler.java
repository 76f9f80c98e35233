/*
 * Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso).
 * Here no Weibo client is ever installed, so authorize goes to WeiboAuth's web authorization, as the
 * real handler does in that case.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	private final WeiboAuth weiboAuth;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.weiboAuth = weiboAuth;
	}

	public void authorize(WeiboAuthListener listener) {
		weiboAuth.anthorize(listener);
	}
}
