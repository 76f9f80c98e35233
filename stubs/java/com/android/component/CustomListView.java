/*
 * Stand-in for the pull-to-refresh list of an outside widget library (com.android.component).
 * Here: a ListView whose constructor adds one header row (the refresh header, so data rows start at
 * position 1) and one footer row ("load more"). Pulling the list down at its top past a threshold and
 * releasing calls ICustomListViewListener.onRefresh; stopRefresh closes the header and records the
 * time, kept per list id (the int given with the listener) and shown in the header. While load more
 * is enabled the footer shows; clicking it, or scrolling down to it, calls onLoadMore once until
 * stopLoadMore.
 */
package com.android.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface ICustomListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Pulling moves the header by the finger's distance over this. */
	private static final float PULL_RATIO = 1.8f;

	private ICustomListViewListener listener;
	private OnScrollListener scrollListener;
	private String timeKey;
	private String refreshTime;
	private final TextView headerText;
	private final TextView footerText;
	private final int threshold;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loading;
	private float lastY = -1;
	private int scrollState = SCROLL_STATE_IDLE;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(padding, padding, padding, padding);
		footerText.setText("查看更多");
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		super.setOnScrollListener(this);
	}

	/** Sets the listener; id names the list whose last refresh time the header shows. */
	public void setCustomListViewListener(ICustomListViewListener listener, int id) {
		this.listener = listener;
		timeKey = "refresh_time_" + id;
		refreshTime = prefs().getString(timeKey, null);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		loading = false;
		footerText.setText("查看更多");
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		refreshTime = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
		if (timeKey != null) {
			prefs().edit().putString(timeKey, refreshTime).commit();
		}
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerText.setText("查看更多");
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = headerHeight();
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				setHeaderHeight(height + (int) (deltaY / PULL_RATIO));
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && headerHeight() > 0) {
				if (pullRefreshEnable && headerHeight() > threshold) {
					refreshing = true;
					setHeaderHeight(threshold);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void startLoadMore() {
		if (pullLoadEnable && !loading && !refreshing && listener != null) {
			loading = true;
			footerText.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	private int headerHeight() {
		return headerText.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		height = Math.max(0, height);
		String state = refreshing ? "正在刷新..." : height > threshold ? "松开刷新" : "下拉刷新";
		headerText.setText(refreshTime == null ? state : state + "\n最后更新：" + refreshTime);
		headerText.getLayoutParams().height = height;
		headerText.requestLayout();
	}

	private SharedPreferences prefs() {
		return getContext().getSharedPreferences("custom_list_view", Context.MODE_PRIVATE);
	}
}
