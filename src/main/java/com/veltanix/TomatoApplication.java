/*
 * Application subclass that, while DEBUG is true, installs the crash handler at startup and sends
 * previously saved reports to a server, and holds a flag for whether the update window is shown.
 */
package com.veltanix;

import com.veltanix.handler.CrashHandler;

public class TomatoApplication extends BaseApp {
	private static final Boolean DEBUG = true;
	
	/**
	 * 升级窗口显示标识
	 */
	private boolean showWindowUpdateFlag;
	
	public boolean isShowWindowUpdateFlag() {
		return showWindowUpdateFlag;
	}
	public void setShowWindowUpdateFlag(boolean showWindowUpdateFlag) {
		this.showWindowUpdateFlag = showWindowUpdateFlag;
	}

    @Override
    public void onCreate() {
        super.onCreate();
        if(DEBUG){
	        CrashHandler crashHandler = CrashHandler.getInstance();  
	        crashHandler.init(getApplicationContext());  
	        crashHandler.sendPreviousReportsToServer();  
        }
    }

}
