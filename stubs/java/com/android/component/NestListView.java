/*
 * Stand-in for NestListView of an outside widget library (com.android.component): a ListView that
 * measures all its rows and takes their full height, for use inside a ScrollView.
 */
package com.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NestListView extends ListView {

	public NestListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
