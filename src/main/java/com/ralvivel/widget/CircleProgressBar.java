/*
 * Draws a ring progress indicator sized to the smaller side of the view: a full background ring, a
 * progress arc starting at the top, and the value as centered text.
 */
package com.ralvivel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度（0~100），中间显示数值，用于学期报告的健康指数。
 */
public class CircleProgressBar extends View {
	private float progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = Math.min(getWidth(), getHeight());
		// The stroke is a tenth of the size and the oval is inset by it; for a 200 px view the
		// stroke is 20 px and the arc box runs from 20 to 180.
		float stroke = size / 10f;
		oval.set(stroke, stroke, size - stroke, size - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(0xffdfe2d9);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(0xff9dd555);
		// The sweep is clamped at 100, so 150 still draws a full circle; 25 sweeps 90 degrees
		// clockwise from twelve o'clock.
		canvas.drawArc(oval, -90, 360 * Math.min(progress, 100) / 100, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(size / 4f);
		paint.setTextAlign(Paint.Align.CENTER);
		// The value is truncated, so 99.9 shows 99; the size/12 offset lowers the baseline so the
		// text sits near the vertical center.
		canvas.drawText(String.valueOf((int) progress), size / 2f, size / 2f + size / 12f, paint);
	}
}
