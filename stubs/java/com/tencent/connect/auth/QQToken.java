/*
 * Stand-in for the QQ connect SDK's QQToken (com.tencent.connect.auth): the signed-in account's
 * openid and access token.
 */
package com.tencent.connect.auth;

public class QQToken {

	private String openId;
	private String accessToken;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public boolean isSessionValid() {
		return openId != null && accessToken != null;
	}
}
