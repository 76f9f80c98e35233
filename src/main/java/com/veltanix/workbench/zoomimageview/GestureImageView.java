/*
 * Shows a picture fitted and centred in the view, then lets a pinch or a double tap change the
 * zoom and a drag move the picture while it is zoomed in. Each touch event goes to the
 * ScaleGestureDetector, and to the GestureDetector only while no pinch is in progress; their
 * callbacks lead to zoomTo or to a translation of the matrix. The matrix and the scale field are
 * shared: fit resets both whenever the picture or the view size changes, and zoomTo and the drag
 * both finish with keepInside, which corrects the position and hands the matrix to the view.
 */
package com.veltanix.workbench.zoomimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture fitted in the view and lets the user zoom it by pinching
 * (1x to 4x) or double tapping (fit / 2x), and drag it while zoomed. A single tap is a click.
 */
public class GestureImageView extends ImageView {

	/**
	 * Upper bound of zoomTo's clamp; the lower bound is 1, so the picture never gets smaller than
	 * its fitted size.
	 */
	private static final float MAX_SCALE = 4f;

	/**
	 * Changed in place by every step; the view only sees the result through the setImageMatrix
	 * calls in fit and keepInside.
	 */
	private final Matrix matrix = new Matrix();
	/** Zoom relative to the fitted picture */
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// setImageMatrix only has an effect under the MATRIX scale type, so both constructors set
		// it through init.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// getScaleFactor is the change since the previous pinch event, so it multiplies
				// the current zoom: at scale 1.5 a factor of 1.2 asks for 1.8, and zoomTo then
				// clamps the result.
				zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Confirmed only once the double-tap timeout has passed, so a double tap never
				// also counts as a click.
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above 1 goes back to the fitted picture; the fitted picture goes to 2x
				// around the tapped point.
				zoomTo(scale > 1f ? 1f : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scale > 1f) {
					// The distances are the previous position minus the current one, so they are
					// negated to make the picture follow the finger.
					matrix.postTranslate(-distanceX, -distanceY);
					keepInside();
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fit();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Before layout the width and height are 0 and fit returns early, so the first real fit
		// can happen here once the view has a size.
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Keeps the fingers of a pinch from also being read as a drag or a tap.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Consumes every event, so the view keeps getting the rest of each gesture.
		return true;
	}

	/** Centres the whole picture in the view at zoom 1. */
	private void fit() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		scale = 1f;
		// CENTER keeps the aspect ratio and fits the whole picture: a 400x200 picture in a 200x200
		// view is scaled by 0.5 to 200x100 and moved down by 50.
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	private void zoomTo(float newScale, float x, float y) {
		if (getDrawable() == null) {
			return;
		}
		newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
		// Post-scaling by the ratio keeps the focus point still and keeps scale relative to the
		// fit: from 2 to 3 the matrix is scaled by 1.5.
		matrix.postScale(newScale / scale, newScale / scale, x, y);
		scale = newScale;
		keepInside();
	}

	/** Keeps the picture centred where it is smaller than the view, and the view covered elsewhere. */
	private void keepInside() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		// Each axis on its own: if the picture is no wider than the view it is centred, otherwise
		// a gap at one edge is closed. In a 300-wide view, a 200-wide picture at left 20 gets dx =
		// 50 - 20 = 30, so its left edge ends at 50.
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}
}
