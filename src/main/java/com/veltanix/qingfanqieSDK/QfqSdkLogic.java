/*
 * Entry points for the sign-in flow. loginReader posts the credentials to the login endpoint and
 * returns the raw response text. empowerLogin opens the sign-in activity for a result under
 * QFQREQUESTCODE, falling back to a web page.
 */
package com.veltanix.qingfanqieSDK;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.veltanix.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**请凡茄sdk接口
 */
public class QfqSdkLogic {
	/**授权登陆页面的REQUESTCODE*/
	public static int QFQREQUESTCODE = 632568;
	
	public static String loginReader(String userName, String passWord) {
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("UserName", userName);
		postParams.put("UserPass", passWord);
		postParams.put("TermOfValidity", "2160");
		postParams.put("Version", "1");
		return HttpUtils.request("https://api.bookclub.example/Login/UserLoginCheck", postParams);
	}
	
	/**请凡茄账号第三方授权登陆
	 * @param ctx
	 */
	public static void empowerLogin(Activity ctx) {
		try {
			Intent intent = new Intent();
			ComponentName comp = new ComponentName("com.green.tomato", "com.veltanix.qingfanqieSDK.ThirdLogin");
			intent.setComponent(comp);
			// If the named component cannot be resolved, startActivityForResult throws, and the
			// catch opens WebViewLogin with the same request code, so the caller handles both
			// outcomes in one place.
			ctx.startActivityForResult(intent, QfqSdkLogic.QFQREQUESTCODE);
		} catch (Exception e) {
			ctx.startActivityForResult(new Intent(ctx, WebViewLogin.class), QfqSdkLogic.QFQREQUESTCODE);
		}
	}
}
