/*
 * GridView that measures itself tall enough for every row, so a scrolling parent can show the
 * whole grid without nested scrolling.
 */
package com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView，高度按全部内容展开，用于放在 ScrollView 或 ListView 中
 */
public class StaticGridView extends GridView {

	public StaticGridView(Context context) {
		super(context);
	}

	public StaticGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StaticGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by 2 keeps the size inside the bits a MeasureSpec allows, since its top
		// two bits hold the mode; AT_MOST with that huge bound lets the grid take the full height
		// of all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
