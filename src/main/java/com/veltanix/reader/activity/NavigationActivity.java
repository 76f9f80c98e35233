/*
 * Shows a browsable series of four welcome images, built by ImageBrowseUtils inside a LinearLayout
 * made in code, and closes on a click or the back key. onStart stores FIRST_INTO as "1" in
 * BaseApp.sp, which WelcomeActivity checks so later launches skip this screen. onCreate clears
 * WelcomeActivity.isOncreate so the welcome screen's onResume shows its location dialog once this
 * screen closes.
 */
package com.veltanix.reader.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.utils.ImageBrowseUtils;

/**
 * 第一次启动，展示导航页
 */

public class NavigationActivity extends Activity {
	
	private ImageBrowseUtils imageBrowseUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout ll = new LinearLayout(this);
		imageBrowseUtils = new ImageBrowseUtils(this, ll, new mOnClickListener());
		// Navigation mode with the click listener below means a click ends this activity.
		imageBrowseUtils.setIsNavigation(true);
		imageBrowseUtils.setData(new int[]{R.drawable.welcome_1, R.drawable.welcome_2, R.drawable.welcome_3,
				R.drawable.welcome_4});
		setContentView(ll);
		// Runs after WelcomeActivity.onCreate has set the flag to true, so the welcome screen's
		// next onResume sees false.
		WelcomeActivity.isOncreate = false;
	}
	
	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
			 finish();
		 }
		// Returning false leaves the key event unconsumed, so default handling may also run after
		// finish().
		return false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		SharedPreferences.Editor editor = BaseApp.sp.edit();
		editor.putString("FIRST_INTO", "1");
		// commit() writes synchronously and reports success, which is only logged; a failed write
		// means the navigation screen shows again next launch.
		if (editor.commit()) {
			Log.i("shared_pref", "第一次进入软件保存数据成成功");
		} else {
			Log.i("shared_pref", "第一次进入软件保存数据失败");
		}
	}

}
