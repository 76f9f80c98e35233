/*
 * Stand-in for the zxing scan library's ViewfinderView (com.zxing.scan.view).
 * Here: a plain view that dims the preview around a centred square scan frame and draws the frame.
 */
package com.zxing.scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public final class ViewfinderView extends View {

	private final Paint mask = new Paint();
	private final Paint frame = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mask.setColor(0x60000000);
		frame.setColor(0xff00cc66);
		frame.setStyle(Paint.Style.STROKE);
		frame.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
	}

	/** Redraws the frame, as when a new preview starts. */
	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int side = Math.min(width, height) * 3 / 5;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		canvas.drawRect(0, 0, width, top, mask);
		canvas.drawRect(0, top, left, top + side, mask);
		canvas.drawRect(left + side, top, width, top + side, mask);
		canvas.drawRect(0, top + side, width, height, mask);
		canvas.drawRect(left, top, left + side, top + side, frame);
	}
}
