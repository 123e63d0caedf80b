/*
 * A gesture listener bound to one ImageView. PhotoView passes each touch event to onTouch, which
 * feeds it to the GestureDetector, and a confirmed single tap is reported with the view and its
 * coordinates.
 */
package com.priledor.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片查看控件的手势处理：识别单击，交给 OnViewTapListener
 */
public class PhotoViewAttacher extends GestureDetector.SimpleOnGestureListener {

	/**
	 * 单击图片的回调
	 */
	public interface OnViewTapListener {
		/**
		 * @param view 被点击的控件
		 * @param x    点击位置 x(控件坐标)
		 * @param y    点击位置 y(控件坐标)
		 */
		void onViewTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final GestureDetector mGestureDetector;
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// This object receives the detector's callbacks, so the overrides below decide what is
		// recognised.
		mGestureDetector = new GestureDetector(imageView.getContext(), this);
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/**
	 * 把触摸事件交给手势识别
	 */
	public void onTouch(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (mViewTapListener != null) {
			mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
			return true;
		}
		// Without a listener the tap is reported as not handled.
		return false;
	}
}
