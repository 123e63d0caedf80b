/*
 * A RadioGroup that lays its children out in wrapping rows instead of one fixed direction.
 * onMeasure walks the visible children to total each line's widest run and tallest child. onLayout
 * repeats the same walk to place them. Both passes use the same margins and the same wrap test, so
 * a child lands on the line it was measured on. Checked-state exclusion is still handled by
 * RadioGroup.
 */
package com.bellavo.gky.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * 可以自动换行的单选组：子按钮从左到右排列，一行放不下时排到下一行。
 * 单选的互斥仍由 RadioGroup 负责，所以选项须是它的直接子 RadioButton。
 */
public class FlowRadioGroup extends RadioGroup {

	/**
	 * 选中项改变的监听
	 */
	public interface OnCheckedChangeListener {
		void onCheckedChanged(FlowRadioGroup group, int checkedId);
	}

	public FlowRadioGroup(Context context) {
		super(context);
	}

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Wraps the group's own listener type in RadioGroup's single listener slot, so this replaces
	 * any listener set through the inherited method. Passing null clears the slot.
	 */
	public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
		if (listener == null) {
			super.setOnCheckedChangeListener(null);
			return;
		}
		super.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				listener.onCheckedChanged(FlowRadioGroup.this, checkedId);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// 宽度不受限时就排成一行
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int totalHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Each child is measured against the group's full width spec, not against the space
			// left on the line, so a child is never squeezed to fit; it moves to the next line
			// instead.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 test lets a child wider than maxWidth sit alone on a line, instead
			// of opening an empty line first. Example: with maxWidth 300 and three children 120
			// wide each, after two children 240 + 120 > 300, so the third starts line two.
			// usedWidth becomes 240 and totalHeight gains line one's height.
			if (lineWidth > 0 && lineWidth + childWidth > maxWidth) {
				// 换行
				usedWidth = Math.max(usedWidth, lineWidth);
				totalHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		// The last line is never closed inside the loop, so its width and height are added here.
		// With no visible children both stay 0 and only padding remains.
		usedWidth = Math.max(usedWidth, lineWidth);
		totalHeight += lineHeight;

		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		int height = totalHeight + getPaddingTop() + getPaddingBottom();
		// resolveSize returns the exact size under EXACTLY, caps the wanted size at the limit
		// under AT_MOST, and keeps the wanted size under UNSPECIFIED.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// maxRight is a coordinate inside this view. x starts at the left padding, so the test x >
		// getPaddingLeft() below is the same rule as lineWidth > 0 in onMeasure.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x > getPaddingLeft() && x + childWidth > maxRight) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			// Margins offset the child's frame, but the frame itself uses only the measured size.
			// x then advances by the width including both margins.
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}
}
