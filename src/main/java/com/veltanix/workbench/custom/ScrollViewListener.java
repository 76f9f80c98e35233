/*
 * Callback receiving a custom scroll view and its new and old offsets.
 */
package com.veltanix.workbench.custom;

public interface ScrollViewListener {

	void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy);
}
