/*
 * Relays each scroll position change of a horizontal scroll view to one registered listener,
 * passing itself along with the new and previous offsets.
 */
package com.bellavo.gky.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 滚动时通知监听者的 HorizontalScrollView
 */
public class MyHorizontalScrollView extends HorizontalScrollView{
	
	/**
	 * MyHorizontalScrollView滚动的监听回调接口
	 */
	public interface ScrollViewListener {
		/**
		 * 回调方法，返回当前及之前的滚动位置
		 */
		public void onScrollChanged(MyHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	// 滚动的监听接口
	public ScrollViewListener scrollViewListener = null;

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	/**
	 * 设置滚动的监听接口
	 */
	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		// Passing null stops the callbacks.
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Super runs first, so the view's own scroll handling is complete before the listener sees
		// the new offsets. With no listener set, scrolling goes on without callbacks.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
