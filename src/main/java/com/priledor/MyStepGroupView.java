/*
 * Draws a horizontal step indicator: each step is a column with a dot between two line segments
 * and a label below it. setStatusView builds all the views and keeps the colours and dots in
 * fields. refreshStatus(n) later recolours the existing views so the first n steps look done.
 * Calling refreshStatus before setStatusView does nothing.
 */
package com.priledor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;

/**
 * 横向步骤条：每一步一个圆点和名称，圆点之间用线连接；refreshStatus(n) 点亮前 n 步
 */
public class MyStepGroupView extends LinearLayout {

	/**
	 * Parallel arrays indexed by step, all of length status.length; they stay null until
	 * setStatusView runs, which refreshStatus checks through mDots.
	 */
	private ImageView[] mDots;
	private View[] mLeftLines;
	private View[] mRightLines;
	private TextView[] mTexts;

	private Drawable mSelectedDot, mNormalDot;
	private int mSelectedLineColor, mNormalLineColor;
	private int mSelectedTextColor, mNormalTextColor;

	public MyStepGroupView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public MyStepGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * 建立步骤
	 *
	 * @param context           上下文
	 * @param status            每一步的名称
	 * @param selectedDot       已完成步骤的圆点
	 * @param normalDot         未完成步骤的圆点
	 * @param selectedLineColor 已完成步骤之间连线的颜色
	 * @param normalLineColor   未完成的连线颜色
	 * @param selectedTextColor 已完成步骤名称的颜色
	 * @param normalTextColor   未完成步骤名称的颜色
	 */
	public void setStatusView(Context context, String[] status, Drawable selectedDot, Drawable normalDot,
			int selectedLineColor, int normalLineColor, int selectedTextColor, int normalTextColor) {
		// Clears earlier columns so a second setStatusView call replaces the steps instead of
		// adding to them.
		removeAllViews();
		mSelectedDot = selectedDot;
		mNormalDot = normalDot;
		mSelectedLineColor = selectedLineColor;
		mNormalLineColor = normalLineColor;
		mSelectedTextColor = selectedTextColor;
		mNormalTextColor = normalTextColor;

		int count = status.length;
		mDots = new ImageView[count];
		mLeftLines = new View[count];
		mRightLines = new View[count];
		mTexts = new TextView[count];

		int dotSize = Utils.dipToPixels(context, 14);
		int lineHeight = Utils.dipToPixels(context, 2);
		for (int i = 0; i < count; i++) {
			// 每一步占一列：上面是 线-圆点-线，下面是名称
			LinearLayout column = new LinearLayout(context);
			column.setOrientation(VERTICAL);
			column.setGravity(Gravity.CENTER_HORIZONTAL);

			LinearLayout dotRow = new LinearLayout(context);
			dotRow.setOrientation(HORIZONTAL);
			dotRow.setGravity(Gravity.CENTER_VERTICAL);

			mLeftLines[i] = new View(context);
			// Zero width with weight 1 on both sides splits the row's leftover width equally,
			// keeping the fixed-size dot centred in its column.
			dotRow.addView(mLeftLines[i], new LayoutParams(0, lineHeight, 1));
			mDots[i] = new ImageView(context);
			dotRow.addView(mDots[i], new LayoutParams(dotSize, dotSize));
			mRightLines[i] = new View(context);
			dotRow.addView(mRightLines[i], new LayoutParams(0, lineHeight, 1));
			// 第一步左边和最后一步右边没有连线
			if (i == 0) {
				// INVISIBLE rather than GONE keeps the segment's space, so the first and last dots
				// stay centred like the others.
				mLeftLines[i].setVisibility(INVISIBLE);
			}
			if (i == count - 1) {
				mRightLines[i].setVisibility(INVISIBLE);
			}
			column.addView(dotRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			mTexts[i] = new TextView(context);
			mTexts[i].setText(status[i]);
			mTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			mTexts[i].setGravity(Gravity.CENTER);
			LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textParams.topMargin = Utils.dipToPixels(context, 6);
			column.addView(mTexts[i], textParams);

			// Every column has weight 1, so all steps get equal width whatever their label length.
			addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Starts with no step done; callers set progress afterwards through refreshStatus.
		refreshStatus(0);
	}

	/**
	 * 同一个 Drawable 不能同时给多个 View 用，每个圆点用一份副本
	 */
	private static Drawable copy(Drawable drawable) {
		// Without a constant state no copy can be made, so the same drawable is returned and
		// shared by several dots.
		if (drawable == null || drawable.getConstantState() == null) {
			return drawable;
		}
		return drawable.getConstantState().newDrawable().mutate();
	}

	/**
	 * @param status 已完成的步数，0 表示一步都没有完成
	 */
	public void refreshStatus(int status) {
		if (mDots == null) {
			return;
		}
		for (int i = 0; i < mDots.length; i++) {
			// Example with 4 steps and status 2: steps 0 and 1 are done, step 0's right line and
			// step 1's left line are lit, and step 1's right line stays normal because 2 < 2 is
			// false.
			boolean done = i < status;
			mDots[i].setImageDrawable(copy(done ? mSelectedDot : mNormalDot));
			mTexts[i].setTextColor(done ? mSelectedTextColor : mNormalTextColor);
			mLeftLines[i].setBackgroundColor(done ? mSelectedLineColor : mNormalLineColor);
			// 下一步也完成时，右边的连线才点亮
			mRightLines[i].setBackgroundColor(i + 1 < status ? mSelectedLineColor : mNormalLineColor);
		}
	}
}
