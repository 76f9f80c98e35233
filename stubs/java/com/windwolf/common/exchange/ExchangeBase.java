/*
 * Stand-in for the windwolf common library's ExchangeBase (com.windwolf.common.exchange), the helper
 * that runs a screen's data exchanges. The app only binds it to its activity and stops it when the
 * activity ends (it starts no exchange through it), so that is all it does here: stop() releases the
 * activity.
 */
package com.windwolf.common.exchange;

import android.content.Context;

public class ExchangeBase {

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public void stop() {
		context = null;
	}
}
