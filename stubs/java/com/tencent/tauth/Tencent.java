/*
 * Stand-in for the QQ connect SDK's Tencent (com.tencent.tauth).
 * Here sign-in needs no QQ client: the signed-in account is the one in system properties
 * signin.openid and signin.token. A login completes on the main looper with the SDK's answer
 * ({"ret":0,"openid":..,"access_token":..}) and keeps the session; with either property unset the
 * user is taken to have cancelled.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQAuth;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private final QQAuth qqAuth;

	private Tencent(String appId, Context context) {
		qqAuth = QQAuth.createInstance(appId, context);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public int loginWithOEM(Activity activity, String scope, final IUiListener listener, String registerChannel,
			String installChannel, String businessId) {
		final String openId = System.getProperty("signin.openid");
		final String token = System.getProperty("signin.token");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(token)) {
					listener.onCancel();
					return;
				}
				qqAuth.getQQToken().setOpenId(openId);
				qqAuth.getQQToken().setAccessToken(token);
				JSONObject values = new JSONObject();
				try {
					values.put("ret", 0);
					values.put("openid", openId);
					values.put("access_token", token);
				} catch (JSONException e) {
					listener.onError(new UiError(null));
					return;
				}
				listener.onComplete(values);
			}
		});
		return 0;
	}
}
