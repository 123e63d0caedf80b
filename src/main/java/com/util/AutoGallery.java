/*
 * Gallery that advances by one item on a timer and holds still while a finger is down.
 * setAutoScroll posts a repeating runnable, onTouchEvent keeps mIsTouching up to date, and the
 * runnable skips the step while that flag is set. The timer is removed on detach and posted again
 * on attach if auto scroll was started.
 */
package com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 自动轮播的 Gallery：setAutoScroll 后每隔 duration 毫秒滚动到下一张，
 * 手指按住时暂停。适配器数量通常为 Integer.MAX_VALUE，position 对 length 取余得到实际项。
 */
@SuppressWarnings("deprecation")
public class AutoGallery extends Gallery {

	/** 实际图片数量 */
	private int mLength = 0;
	/** 轮播间隔（毫秒） */
	private int mDuration = 4000;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; read by the runnable each tick.
	 */
	private boolean mIsTouching = false;
	/** 是否已开始轮播 */
	private boolean mIsAutoScroll = false;

	private final Runnable mScrollRunnable = new Runnable() {

		@Override
		public void run() {
			// With zero or one real item there is nothing to rotate, so only the timer keeps
			// running.
			if (!mIsTouching && mLength > 1) {
				// Moves the selection one item to the right, the same as a right D-pad press.
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
			// Posted again on every tick, including skipped ones, so scrolling resumes on the next
			// interval after the finger lifts.
			postDelayed(this, mDuration);
		}
	};

	public AutoGallery(Context context) {
		super(context);
	}

	public AutoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLength(int length) {
		mLength = length;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	/**
	 * 开始自动轮播（重复调用只保留一个计时）
	 */
	public void setAutoScroll() {
		mIsAutoScroll = true;
		// Clears any pending tick first, so calling this again still leaves only one repeating
		// timer.
		removeCallbacks(mScrollRunnable);
		postDelayed(mScrollRunnable, mDuration);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsTouching = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsTouching = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 重新显示时继续轮播
		if (mIsAutoScroll) {
			// Set by an earlier setAutoScroll, so a gallery that was detached and attached again
			// starts its timer again.
			setAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// mIsAutoScroll is left true, which lets onAttachedToWindow restart the timer.
		removeCallbacks(mScrollRunnable);
	}
}
