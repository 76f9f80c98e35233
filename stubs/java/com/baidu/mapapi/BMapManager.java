// Stand-in for the Baidu map SDK's BMapManager, the map engine. Here there is no engine to load:
// init always succeeds, start/stop/destroy do nothing.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
