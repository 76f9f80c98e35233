/*
 * Stand-in for CircularImage of an outside widget library (org.taptwo.android.widget): an ImageView
 * whose image is clipped to the largest circle centred in the view (round avatars).
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircularImage extends ImageView {

	private final Path circle = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		circle.reset();
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
	}
}
