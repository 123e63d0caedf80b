/*
 * Turns single taps on RecyclerView rows into onItemClick calls. A GestureDetector is built lazily
 * from the first touch stream and fed every event. Its onSingleTapUp finds the child under the tap
 * and reports its adapter position and ViewHolder. Because onInterceptTouchEvent always returns
 * false, the rows still get their own touch events.
 */
package com.util;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView 的条目点击监听：addOnItemTouchListener 后，单击某一条目时回调 onItemClick
 */
public abstract class OnRecyclerViewItemClickListener implements RecyclerView.OnItemTouchListener {

	private GestureDetector mGestureDetector;
	private RecyclerView mRecyclerView;

	public OnRecyclerViewItemClickListener() {
	}

	/**
	 * @param position 条目在适配器中的位置
	 * @param holder   条目的 ViewHolder
	 */
	public abstract void onItemClick(int position, RecyclerView.ViewHolder holder);

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		// A new detector is built when the listener sees a RecyclerView other than the remembered
		// one, so the tap handler always looks up children in the list being touched.
		if (mGestureDetector == null || mRecyclerView != rv) {
			mRecyclerView = rv;
			mGestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent event) {
					View child = mRecyclerView.findChildViewUnder(event.getX(), event.getY());
					if (child != null) {
						int position = mRecyclerView.getChildAdapterPosition(child);
						// Skips children whose adapter position is not yet known, such as rows
						// being removed during a layout change.
						if (position != RecyclerView.NO_POSITION) {
							onItemClick(position, mRecyclerView.getChildViewHolder(child));
						}
					}
					return true;
				}
			});
		}
		// Every event passes through the detector, which is how taps are recognised without
		// intercepting.
		mGestureDetector.onTouchEvent(e);
		// 不拦截，条目自身的触摸照常处理
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
