/*
 * Horizontal, centred row of ImageViews used as a page indicator. setRes stores the two drawable
 * ids, setParams rebuilds one view per page, and setSelect gives the selected drawable to one
 * child and the normal one to all others. setRes should therefore come before setParams, because
 * setParams already applies the images through setSelect(0).
 */
package com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 轮播图页码指示器：一排小圆点（或短条），当前页用选中图片显示
 */
public class PageGuide extends LinearLayout {

	private int mSelectedRes;
	private int mNormalRes;
	private int mSelected = 0;

	public PageGuide(Context context) {
		super(context);
		init();
	}

	public PageGuide(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * @param selectedRes
	 *            当前页的图片
	 * @param normalRes
	 *            其他页的图片
	 */
	public void setRes(int selectedRes, int normalRes) {
		mSelectedRes = selectedRes;
		mNormalRes = normalRes;
	}

	/**
	 * 设置页数和每个点的宽高，选中第一页
	 */
	public void setParams(int count, int width, int height) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView view = new ImageView(getContext());
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			LayoutParams params = new LayoutParams(width, height);
			// Each indicator gets left and right margins equal to its height, e.g. a 20×8 px
			// indicator has 8 px on each side.
			params.leftMargin = height;
			params.rightMargin = height;
			addView(view, params);
		}
		// Rebuilding always resets the selection to the first page.
		setSelect(0);
	}

	/**
	 * 选中某页
	 */
	public void setSelect(int index) {
		// An index outside 0..count-1 leaves every indicator showing the normal image.
		mSelected = index;
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == mSelected ? mSelectedRes : mNormalRes);
		}
	}

	/**
	 * 圆点指示器，同 setParams
	 */
	public void setCircleParams(int count, int width, int height) {
		// Both circle methods forward unchanged, so they behave exactly like setParams and
		// setSelect.
		setParams(count, width, height);
	}

	/**
	 * 圆点指示器，同 setSelect
	 */
	public void settCircleSelect(int index) {
		setSelect(index);
	}
}
