/*
 * Stand-in for the QQ connect SDK's UserInfo (com.tencent.connect).
 * Here there is no QQ profile service: with a valid session the request completes on the main looper
 * with {"ret":0,"openid":..} (no nickname or picture); without one it reports an error (no detail).
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!token.isSessionValid()) {
					listener.onError(new UiError(null));
					return;
				}
				JSONObject info = new JSONObject();
				try {
					info.put("ret", 0);
					info.put("openid", token.getOpenId());
				} catch (JSONException e) {
					listener.onError(new UiError(null));
					return;
				}
				listener.onComplete(info);
			}
		});
	}
}
