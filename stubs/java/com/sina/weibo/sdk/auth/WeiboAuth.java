/*
 * Stand-in for the Weibo SDK's WeiboAuth (com.sina.weibo.sdk.auth), the web authorization that
 * SsoHandler falls back to when no Weibo client is installed (always, here).
 * Here the account that authorizes is the one in system properties signin.openid (the Weibo uid) and
 * signin.token (the access token): the listener gets, on the main looper, the OAuth2 answer
 * uid/access_token/expires_in; with either property unset the user is taken to have cancelled.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class WeiboAuth {

	/** Lifetime the stand-in gives a token: 30 days, in seconds. */
	private static final long EXPIRES_IN = 30L * 24 * 3600;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	public void anthorize(final WeiboAuthListener listener) {
		final String uid = System.getProperty("signin.openid");
		final String token = System.getProperty("signin.token");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
					listener.onCancel();
					return;
				}
				Bundle values = new Bundle();
				values.putString("uid", uid);
				values.putString("access_token", token);
				values.putString("expires_in", String.valueOf(EXPIRES_IN));
				listener.onComplete(values);
			}
		});
	}
}
