/*
 * Horizontal tab bar whose child views come from a TabBarAdapter. notifyChange asks the adapter
 * for a selected or unselected view per index, reusing the previous child as convertView. It puts
 * each view in place with equal weight and sets a click listener that calls selectItem. selectItem
 * validates the index, stores it, rebuilds through notifyChange, and then notifies the listener,
 * so the bar is already redrawn when the callback runs.
 */
package com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 选项卡栏：选项等分宽度横向排列，选中项和未选中项的视图由适配器提供，
 * 点击选项或调用 selectItem 时刷新各项并回调选中监听
 */
public class TabBarView extends LinearLayout {

	/**
	 * 选项卡适配器
	 */
	public interface TabBarAdapter {
		int getCount();

		/** 选中状态的视图，convertView 为该项上次的视图 */
		View getSeletedView(int index, View convertView);

		/** 未选中状态的视图，convertView 为该项上次的视图 */
		View getNOSeletedView(int index, View convertView);
	}

	/**
	 * 选中监听，实现其中一个方法即可。
	 * isFromSelect 为 true 表示只更新选中状态（代码调用 selectItem(index, true)）；
	 * 点击选项或 selectItem(index) 时为 false。
	 */
	public interface OnItemSelectedListeners {
		/**
		 * Both methods have defaults, so an implementer may override either one; the two-argument
		 * form forwards to the one-argument form unless it is overridden.
		 */
		default void onItemSelected(int index) {
		}

		default void onItemSelected(int index, boolean isFromSelect) {
			onItemSelected(index);
		}
	}

	private TabBarAdapter mAdapter;
	private OnItemSelectedListeners mListener;
	/**
	 * -1 means no tab is selected, so notifyChange asks for the unselected view at every index.
	 */
	private int mSelectedIndex = -1;

	public TabBarView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setAdapter(TabBarAdapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		// A new adapter starts with no selection and builds every child from scratch.
		mSelectedIndex = -1;
		notifyChange();
	}

	public void setOnItemSelectedListener(OnItemSelectedListeners listener) {
		mListener = listener;
	}

	/**
	 * 选中一项，回调监听
	 */
	public void selectItem(int index) {
		selectItem(index, false);
	}

	/**
	 * 选中一项，回调监听并带上 isFromSelect
	 */
	public void selectItem(int index, boolean isFromSelect) {
		// Out-of-range indexes, or a missing adapter, change nothing and call no listener.
		if (mAdapter == null || index < 0 || index >= mAdapter.getCount()) {
			return;
		}
		mSelectedIndex = index;
		notifyChange();
		if (mListener != null) {
			mListener.onItemSelected(index, isFromSelect);
		}
	}

	/**
	 * 按适配器重新生成各项视图（如未读标记变化）
	 */
	public void notifyChange() {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		// Drops trailing children when the adapter now has fewer items, e.g. 5 children and count
		// 3 removes indexes 4 and 3.
		while (getChildCount() > count) {
			removeViewAt(getChildCount() - 1);
		}
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			View view = i == mSelectedIndex ? mAdapter.getSeletedView(i, old) : mAdapter.getNOSeletedView(i, old);
			// When the adapter returns the view it was given, the child stays in place; otherwise
			// the new view replaces the old one at the same index.
			if (view != old) {
				if (old != null) {
					removeViewAt(i);
				}
				// A view still attached to another parent cannot be added, so it is detached
				// first.
				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				// Width 0 with weight 1 gives every tab an equal share of the bar's width.
				addView(view, i, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			}
			final int index = i;
			// Set on every pass, including reused views, so each child's listener targets its
			// current index.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicks go through the one-argument overload, so the listener receives
					// isFromSelect = false.
					selectItem(index);
				}
			});
		}
	}
}
