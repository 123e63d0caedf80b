/*
 * An ImageView that fits the whole image in the centre. Every touch goes first to
 * PhotoViewAttacher, whose gesture detector reports single taps, and then to the ImageView's own
 * handling, so long-press listeners still work.
 */
package com.priledor.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 全屏查看图片的控件：图片居中完整显示，单击通过 OnViewTapListener 回调，长按仍走 View 自己的长按事件
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.FIT_CENTER);
		mAttacher = new PhotoViewAttacher(this);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mAttacher.onTouch(event);
		super.onTouchEvent(event);
		// Returning true for every event keeps the rest of the gesture coming here, so the
		// detector also sees the up event.
		return true;
	}
}
