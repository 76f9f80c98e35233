package com.veltanix.url;

/** 该类存放读者端和员工端登录的链接
 */
public class ReaderAndEmployeeHttpUrl {
    /**
     * 验证码的接口
     */
    public static final String LOGIN_CAPTCHA = "https://api.reading-service.example/Login/Captcha/VerifyCaptcha/";
    /** 登录接口API
     */
    public static final String LOGIN = "https://api.reading-service.example/Login/UserLoginCheck";  
    /** 企业端图书馆首页数据API
     */
    public static final String QIYE_MAIN_DATAS = "https://api.reading-service.example/QiYe/QiYeInLibrary/IndexPage/";
}
