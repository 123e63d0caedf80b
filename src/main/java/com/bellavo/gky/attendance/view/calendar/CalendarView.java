/*
 * Vertical list of month grids. setParameter builds a MonthAdapter from the data model and
 * callback, then scrolls to the selected month. The styled attributes read in the constructor are
 * kept and handed to every MonthView through the adapter.
 */
package com.bellavo.gky.attendance.view.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.bellavo.gky.R;

/**
 * 学期日历：按月上下滚动的月历列表，点击某天通过 CalendarCallback 回调
 */
public class CalendarView extends ListView {

    /**
     * 日历的数据：起始年月(月份从1开始)、显示几个月、选中的日期
     */
    public static class DataModel {
        public int yearStart;
        public int monthStart;
        public int monthCount;
        public MonthAdapter.CalendarDay selectedDay;
    }

    /**
     * Kept for the view's lifetime, so each adapter created by setParameter can pass it on.
     */
    private TypedArray mTypedArray;
    private MonthAdapter mAdapter;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // MonthView 按下标读取这些属性，未设置的用它自己的默认值
        mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
        setVerticalScrollBarEnabled(false);
        setDivider(null);
        setSelector(android.R.color.transparent);
    }

    /**
     * 设置日历数据并刷新，滚动到选中日期所在的月份
     */
    public void setParameter(DataModel dataModel, CalendarCallback callback) {
        // Each call replaces the adapter. A selection made earlier survives only because the
        // adapter also writes it into the data model.
        mAdapter = new MonthAdapter(getContext(), mTypedArray, dataModel, callback);
        setAdapter(mAdapter);
        int position = mAdapter.getSelectedPosition();
        // getSelectedPosition returns -1 when there is no selection or it falls outside the range.
        // Row 0 is already at the top, so only positive rows need a scroll.
        if (position > 0) {
            setSelection(position);
        }
    }
}
