// Stand-in for the Baidu map SDK's MapView. A plain View (usable in layouts by its full class
// name, and extendable) that draws one flat placeholder with the word "地图" instead of map tiles.
// It keeps its overlays, centre and zoom (changed through getController()); its Projection maps
// pixels linearly around the centre. A tap is handed, top overlay first, to the ItemizedOverlay
// item under the finger (onTap(index)), else to each ItemizedOverlay's onTap(point, map), else to
// the MKMapTouchListener. onResume, onPause, destroy and the state calls do nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 19;
	/** Half the side of the square, in dp, within which a tap hits an item. */
	private static final int TAP_SLOP_DP = 20;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GeoPoint center = new GeoPoint(39915000, 116404000);
	private float zoom = 12;
	private MKMapTouchListener touchListener;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public float getZoomLevel() {
		return zoom;
	}

	void setMapState(GeoPoint center, float zoom) {
		this.center = center;
		this.zoom = zoom;
		invalidate();
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	/** Reports onMapLoadFinish once, on the main looper: the placeholder is loaded at once. */
	public void regMapViewListener(BMapManager manager, final MKMapViewListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onMapLoadFinish();
			}
		});
	}

	public void regMapTouchListner(MKMapTouchListener listener) {
		touchListener = listener;
	}

	public void refresh() {
		invalidate();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * getResources().getDisplayMetrics().density);
		canvas.drawText("地图", getWidth() / 2f, getHeight() / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			tap((int) event.getX(), (int) event.getY());
		}
		return true;
	}

	private void tap(int x, int y) {
		GeoPoint pt = projection.fromPixels(x, y);
		int slop = (int) (TAP_SLOP_DP * getResources().getDisplayMetrics().density);
		Point p = new Point();
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i) instanceof ItemizedOverlay) {
				ItemizedOverlay<?> overlay = (ItemizedOverlay<?>) overlays.get(i);
				for (int j = overlay.size() - 1; j >= 0; j--) {
					projection.toPixels(overlay.getItem(j).getPoint(), p);
					if (Math.abs(p.x - x) <= slop && Math.abs(p.y - y) <= slop && overlay.onTap(j)) {
						return;
					}
				}
			}
		}
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i) instanceof ItemizedOverlay && ((ItemizedOverlay<?>) overlays.get(i)).onTap(pt, this)) {
				return;
			}
		}
		if (touchListener != null) {
			touchListener.onMapClick(pt);
		}
	}
}
