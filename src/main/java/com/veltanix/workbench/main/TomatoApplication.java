/*
 * Extends the base application with one in-memory boolean flag, read and written only through its
 * accessors.
 */
package com.veltanix.workbench.main;

import com.veltanix.BaseApp;

public class TomatoApplication extends BaseApp {

	private boolean showWindowUpdateFlag;

	public boolean isShowWindowUpdateFlag() {
		return showWindowUpdateFlag;
	}

	public void setShowWindowUpdateFlag(boolean showWindowUpdateFlag) {
		this.showWindowUpdateFlag = showWindowUpdateFlag;
	}
}
