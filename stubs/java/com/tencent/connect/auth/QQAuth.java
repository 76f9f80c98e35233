/*
 * Stand-in for the QQ connect SDK's QQAuth (com.tencent.connect.auth): one app's QQ session (its
 * QQToken); valid once a sign-in has set the token, cleared by logout.
 */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private final QQToken token = new QQToken();

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public QQToken getQQToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public void logout(Context context) {
		token.setOpenId(null);
		token.setAccessToken(null);
	}
}
