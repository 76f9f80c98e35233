package com.veltanix.url;

/** 该类用于存放崩溃上报的接口地址
 */
public class CrashHttpUrl {
    /** 提交异常信息接口API
     */
    public static final String UPLOAD = "https://api.reading-service.example/Exception/ExceptionRecord/SubmitException/";       
}
