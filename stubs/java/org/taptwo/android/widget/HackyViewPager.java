/*
 * Stand-in for HackyViewPager of an outside widget library (org.taptwo.android.widget): the support
 * library's ViewPager, except that the IllegalArgumentException ViewPager can throw while
 * intercepting multi-touch events (as when zooming an image page) is swallowed.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
