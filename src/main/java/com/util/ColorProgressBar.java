/*
 * Draws a bar whose filled width follows a 0–100 progress value and hides the view once progress
 * reaches 100.
 */
package com.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网页加载进度条：按进度（0-100）画一条彩色横条，到 100 时自动隐藏
 */
public class ColorProgressBar extends View {

	private int mProgress = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorProgressBar(Context context) {
		super(context);
		init();
	}

	public ColorProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setColor(Color.parseColor("#2cc0bb"));
	}

	public void setProgress(int progress) {
		// Out-of-range values are clamped, e.g. 150 becomes 100 and -5 becomes 0.
		mProgress = Math.max(0, Math.min(100, progress));
		// Completion hides the view (GONE, so it takes no space); any lower value shows it again.
		setVisibility(mProgress >= 100 ? GONE : VISIBLE);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Filled width is proportional to progress, e.g. width 1080 at progress 40 gives 1080 * 40
		// / 100 = 432 px.
		canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
	}
}
