/*
 * A ListView that always measures its height against a very large AT_MOST bound, so it reports the
 * height needed for all of its items.
 */
package com.bellavo.gky.repair.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollViewListView extends ListView
{
	
	public ScrollViewListView(Context context)
	{
		
		super(context);
	}
	
	public ScrollViewListView(Context context, AttributeSet attrs)
	{
		
		super(context, attrs);
	}
	
	public ScrollViewListView(Context context, AttributeSet attrs, int defStyle)
	{
		
		super(context, attrs, defStyle);
	}

	// Measure with an effectively unbounded height so every item is shown, e.g. inside a ScrollView
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Shifting right by 2 keeps the size within the 30 bits a MeasureSpec reserves for size,
		// leaving the mode bits untouched.
		int size = Integer.MAX_VALUE >> 2;
		// Integer.MIN_VALUE has the same bits as MeasureSpec.AT_MOST.
		int mode = Integer.MIN_VALUE;
		int newHeightMeausreSpec = MeasureSpec.makeMeasureSpec(size, mode);

		super.onMeasure(widthMeasureSpec, newHeightMeausreSpec);
	}
}
