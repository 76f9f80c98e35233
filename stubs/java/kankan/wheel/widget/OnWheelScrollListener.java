/*
 * Stand-in for the android-wheel library's OnWheelScrollListener (kankan.wheel.widget): told when a
 * WheelView starts scrolling and when it has settled on an item.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
