/*
 * Builds form parameters for reader and employee login and for enterprise library pages. For some
 * endpoints it also sends them. login and getQiyeMainDatas only return the map for the caller to
 * post. The other methods post synchronously through HttpUtils.request and return the raw
 * response, or "" on failure, so they must run off the main thread. The recommendation calls read
 * the employee library id from the BaseApp instance, which must already be set.
 */
package com.veltanix.logic;

import com.veltanix.BaseApp;
import com.veltanix.http.HttpUtils;
import com.veltanix.url.ReaderAndEmployeeHttpUrl;

import java.util.HashMap;

/**
 * 功能描述：读者端和员工端的登录、企业首页和推荐图书接口
 */
public class ReaderAndEmployeeLogic {

	/**
	 * Base address used only by the three recommendation calls below. loginVerifyCaptcha takes its
	 * address from ReaderAndEmployeeHttpUrl.
	 */
	private static final String HOST = "https://api.reading-service.example";

	/**
	 * 登录的表单参数（调用处自己提交到 /Login/UserLoginCheck）
	 */
	public static HashMap<String, String> login(String userName, String passWord) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserName", userName);
		params.put("UserPass", passWord);
		// TermOfValidity and Version are fixed values sent with every login.
		params.put("TermOfValidity", "2160");
		params.put("Version", "1");
		return params;
	}

	/**
	 * 校验登录验证码
	 *
	 * @return JSONString
	 */
	public static String loginVerifyCaptcha(String userName, String captcha) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserName", userName);
		params.put("Captcha", captcha);
		return HttpUtils.request(ReaderAndEmployeeHttpUrl.LOGIN_CAPTCHA, params);
	}

	/**
	 * 企业首页数据的表单参数（调用处自己提交到 /QiYe/QiYeInLibrary/IndexPage/）
	 */
	public static HashMap<String, String> getQiyeMainDatas(String inLibraryId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("InLibraryId", inLibraryId);
		return params;
	}

	/**
	 * 员工所在企业图书馆的推荐图书（按分组）
	 *
	 * @return JSONString
	 */
	public static String getRecommendBookList() {
		HashMap<String, String> params = new HashMap<String, String>();
		// A null library id is sent as an empty value, because the form encoder turns null into
		// "".
		params.put("InLibraryId", BaseApp.getInstance().getEmployeeLibId());
		return HttpUtils.request(HOST + "/QiYe/QiYeInLibrary/QiYeBook/", params);
	}

	/**
	 * 员工所在企业图书馆某分组下的推荐图书
	 *
	 * @return JSONString
	 */
	public static String getRecommendBookGroupList(String BookClassId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("InLibraryId", BaseApp.getInstance().getEmployeeLibId());
		params.put("BookClassId", BookClassId);
		return HttpUtils.request(HOST + "/QiYe/QiYeInLibrary/QiYeBookByBookClassId/", params);
	}

	/**
	 * 员工所在企业图书馆的推荐图书详情
	 *
	 * @return JSONString
	 */
	public static String getRecommendBookDeatil(String RecommendId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("InLibraryId", BaseApp.getInstance().getEmployeeLibId());
		params.put("RecommendId", RecommendId);
		return HttpUtils.request(HOST + "/QiYe/QiYeInLibrary/BookInfoById/", params);
	}
}
