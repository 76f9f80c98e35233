/*
 * Once started, calls CrashLogic.upload on its own thread with the error message and version
 * passed to the constructor.
 */
package com.veltanix.thread;

import com.veltanix.logic.CrashLogic;

/** 异常上传的子线程类
 */
public class CrashUploadThread extends Thread{
    String m_sErrorMsg; // 报错信息
    String m_sVersion; // 版本号
    
    public CrashUploadThread (String sErrorMsg, String sVersion)
    {
        m_sErrorMsg = sErrorMsg;
        m_sVersion = sVersion;
    }
    @Override
    public void run() {
        CrashLogic.upload(m_sErrorMsg, m_sVersion);
    }
}
