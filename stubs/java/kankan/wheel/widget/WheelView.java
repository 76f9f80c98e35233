/*
 * Stand-in for the android-wheel library's WheelView (kankan.wheel.widget): a vertical scrolling
 * picker. It draws visibleItems rows of its adapter's item views around the current item, which sits
 * between two lines in the middle. Dragging scrolls it (the current item changes as rows pass the
 * middle, telling the changing listeners); on release, or at the end of scroll(), it settles on the
 * nearest item and tells the scrolling listeners it finished. setCurrentItem changes the item at once.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

	private static final int SCROLL_DURATION = 400;
	private static final int FRAME_DELAY = 16;
	private static final int MSG_SCROLL = 1;
	private static final int MSG_JUSTIFY = 2;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	private int itemHeight;
	/** How far the rows are moved down from where the current item sits in the middle. */
	private int scrollingOffset;
	private boolean scrollingPerformed;
	private float lastTouchY;
	private int lastScrollY;
	private final Scroller scroller;
	/** Parent the item views are made for (their layout params), never shown itself. */
	private final LinearLayout itemsLayout;
	private final Paint linePaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Handler animationHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (currY == scroller.getFinalY()) {
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
			} else if (msg.what == MSG_SCROLL) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		linePaint.setColor(0xff888888);
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes index the current item at once; ignored when out of range or with no items. */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
			return;
		}
		scrollingOffset = 0;
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** Scrolls by itemsToScroll items (down the list when positive) in time ms (0: the default). */
	public void scroll(int itemsToScroll, int time) {
		animationHandler.removeCallbacksAndMessages(null);
		startScrolling();
		lastScrollY = 0;
		scroller.forceFinished(true);
		scroller.startScroll(0, 0, 0, itemsToScroll * getItemHeight() - scrollingOffset,
				time != 0 ? time : SCROLL_DURATION);
		animationHandler.sendEmptyMessage(MSG_SCROLL);
	}

	private void startScrolling() {
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** Moves the rows back so that the current item sits in the middle. */
	private void justify() {
		if (Math.abs(scrollingOffset) > 1) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, scrollingOffset, SCROLL_DURATION);
			animationHandler.sendEmptyMessage(MSG_JUSTIFY);
		} else {
			finishScrolling();
		}
	}

	private void finishScrolling() {
		scrollingOffset = 0;
		invalidate();
		if (scrollingPerformed) {
			scrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/** Moves the rows down by delta pixels; the item nearest the middle becomes the current one. */
	private void doScroll(int delta) {
		int itemCount = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (itemCount == 0) {
			return;
		}
		scrollingOffset += delta;
		int height = getItemHeight();
		int count = scrollingOffset / height;
		int pos = currentItem - count;
		int fixPos = scrollingOffset % height;
		if (Math.abs(fixPos) <= height / 2) {
			fixPos = 0;
		}
		if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos >= itemCount) {
			count = currentItem - itemCount + 1;
			pos = itemCount - 1;
		} else if (pos > 0 && fixPos > 0) {
			pos--;
			count++;
		} else if (pos < itemCount - 1 && fixPos < 0) {
			pos++;
			count--;
		}
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		} else {
			invalidate();
		}
		scrollingOffset = offset - count * height;
		// past either end the rows follow the finger at most one wheel height
		int limit = Math.max(getHeight(), height);
		scrollingOffset = Math.max(-limit, Math.min(limit, scrollingOffset));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			animationHandler.removeCallbacksAndMessages(null);
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			int distance = (int) (event.getY() - lastTouchY);
			if (distance != 0) {
				startScrolling();
				doScroll(distance);
				lastTouchY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			justify();
			break;
		}
		return true;
	}

	private int getItemHeight() {
		if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			View item = viewAdapter.getItem(0, null, itemsLayout);
			measureItem(item, getWidth());
			itemHeight = item.getMeasuredHeight();
		}
		if (itemHeight > 0) {
			return itemHeight;
		}
		// no items to measure yet
		return getHeight() > 0 ? Math.max(1, getHeight() / visibleItems)
				: (int) (40 * getResources().getDisplayMetrics().density);
	}

	private void measureItem(View item, int width) {
		ViewGroup.LayoutParams params = item.getLayoutParams();
		int heightSpec = params != null && params.height > 0
				? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		item.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			View item = viewAdapter.getItem(0, null, itemsLayout);
			measureItem(item, 0);
			width = item.getMeasuredWidth();
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		int height = getItemHeight();
		int middleTop = (getHeight() - height) / 2;
		int half = visibleItems / 2 + 1;
		for (int i = Math.max(0, currentItem - half); i <= Math.min(count - 1, currentItem + half); i++) {
			View item = viewAdapter.getItem(i, null, itemsLayout);
			measureItem(item, getWidth());
			item.layout(0, 0, getWidth(), height);
			canvas.save();
			canvas.translate(0, middleTop + scrollingOffset + (i - currentItem) * height);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, middleTop, getWidth(), middleTop, linePaint);
		canvas.drawLine(0, middleTop + height, getWidth(), middleTop + height, linePaint);
	}
}
