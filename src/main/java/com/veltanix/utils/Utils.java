/*
 * Holds one helper that swaps an EditText's hint on focus changes through a listener it installs.
 */
package com.veltanix.utils;

import android.view.View;
import android.widget.EditText;

public class Utils {

	/**
	 * 输入框获得焦点时隐藏提示文字，失去焦点时恢复
	 */
	public static void handleEditTextFocusHint(final EditText editText, final int hintResId) {
		// This replaces any focus listener already set on the EditText.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					editText.setHint("");
				} else {
					editText.setHint(hintResId);
				}
			}
		});
	}
}
