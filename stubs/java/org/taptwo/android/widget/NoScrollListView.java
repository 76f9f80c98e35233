/*
 * Stand-in for NoScrollListView of an outside widget library (org.taptwo.android.widget): a ListView
 * that measures all its rows and takes their full height, so it never scrolls itself (for lists
 * inside a ScrollView or inside another list's row).
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoScrollListView extends ListView {

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
