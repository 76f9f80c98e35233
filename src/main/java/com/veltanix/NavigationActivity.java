/*
 * Shows an image browser of four welcome drawables and records in shared preferences that the
 * guide has been seen. A click from the browser, the back key, or a message with what 0 sent to
 * the static handler each finish the activity. onCreate publishes its own Handler through the
 * static field so other classes can close this screen. onDestroy drops pending messages and clears
 * the static field only if it still points to this instance's handler.
 */
package com.veltanix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.green.tomato.R;
import com.veltanix.utils.ImageBrowseUtils;

/**
 * 使用说明页
 * 
 */
public class NavigationActivity extends Activity {

	/** 初始化图片集合管理器 */
	private ImageBrowseUtils imageBrowseUtils;
	public static Handler handler;
	private Handler ownHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        LinearLayout ll = new LinearLayout(this); 
		imageBrowseUtils = new ImageBrowseUtils(this, ll, new mOnClickListener());
		imageBrowseUtils.setIsNavigation(true);
		int[] drawableIds = new int[] { R.drawable.welcome_1,
				R.drawable.welcome_2, R.drawable.welcome_3, R.drawable.welcome_4 };
		imageBrowseUtils.setData(drawableIds);
        setContentView(ll);
        WelcomeActivity.isOncreate = false;
        		handler = ownHandler = new Handler() {
        			public void handleMessage(Message msg) {
        				switch (msg.what) {
        				case 0:
        					NavigationActivity.this.finish();
        					break;
        				default:
        					break;
        				}
        			}
        		};
	}

	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			NavigationActivity.this.finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ownHandler != null) {
			ownHandler.removeCallbacksAndMessages(null);
		}
		// Guards against wiping a handler published by a newer instance that was created before
		// this one was destroyed.
		if (handler == ownHandler) {
			handler = null;
		}
		ownHandler = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.finish();

		}
		// Returning false leaves the key event unconsumed even after finish has been requested.
		return false;
	}

	/**
	 * 软件当前启动状态中
	 */
	@Override
	protected void onStart() {
		super.onStart();
		SharedPreferences.Editor editor = BaseApp.sp.edit();
		editor.putString("FIRST_INTO", "1");
		boolean flag = editor.commit();
		if (flag) {
			Log.i("shared_pref", "第一次进入软件保存数据成成功");
		} else {
			Log.i("shared_pref", "第一次进入软件保存数据失败");
		}
	}

}
