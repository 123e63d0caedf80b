/*
 * Maps list rows to consecutive months, starting at the data model's start month, and renders each
 * month with a MonthView. The selected day is held both here and in the shared DataModel. A day
 * click updates both, redraws the visible months so the highlight moves, then notifies the
 * CalendarCallback. Year and month for a row are computed arithmetically, so the range can cross
 * year boundaries.
 */
package com.bellavo.gky.attendance.view.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * 日历的月份列表：从 DataModel 的起始年月开始，每一行是一个 MonthView
 */
public class MonthAdapter extends BaseAdapter implements MonthView.OnDayClickListener {

    private final Context mContext;
    private final TypedArray mTypedArray;
    private final CalendarView.DataModel mDataModel;
    private final CalendarCallback mCallback;
    private CalendarDay mSelectedDay;

    public MonthAdapter(Context context, TypedArray typedArray, CalendarView.DataModel dataModel, CalendarCallback callback) {
        this.mContext = context;
        this.mTypedArray = typedArray;
        this.mDataModel = dataModel;
        this.mCallback = callback;
        this.mSelectedDay = dataModel.selectedDay;
    }

    @Override
    public int getCount() {
        // A zero or negative monthCount gives an empty list.
        return mDataModel.monthCount > 0 ? mDataModel.monthCount : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @return 第 position 行的年份
     */
    public int getYear(int position) {
        // Example: with a start of 2018-09 and row 5, (9 - 1 + 5) / 12 = 1, so the year is 2019.
        return mDataModel.yearStart + (mDataModel.monthStart - 1 + position) / 12;
    }

    /**
     * @return 第 position 行的月份(从1开始)
     */
    public int getMonth(int position) {
        // Same example: (8 + 5) % 12 + 1 = 2, February. Row 3 gives 12, December, because the
        // month is made zero-based before the modulo.
        return (mDataModel.monthStart - 1 + position) % 12 + 1;
    }

    /**
     * @return 选中日期所在的行，不在范围内时为 -1
     */
    public int getSelectedPosition() {
        if (mSelectedDay == null) {
            return -1;
        }
        // This is the inverse of getYear and getMonth: 2019-02 with a start of 2018-09 gives 1 *
        // 12 + (2 - 9) = 5. Dates before the start, or at or past monthCount, give -1.
        int position = (mSelectedDay.year - mDataModel.yearStart) * 12 + (mSelectedDay.month - mDataModel.monthStart);
        return position >= 0 && position < getCount() ? position : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MonthView monthView;
        // Recycled rows keep their listener and layout params and only get new month parameters
        // below.
        if (convertView instanceof MonthView) {
            monthView = (MonthView) convertView;
        } else {
            monthView = new MonthView(mContext, mTypedArray, mDataModel);
            monthView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            monthView.setClickable(true);
            monthView.setOnDayClickListener(this);
        }

        // A fresh map is built on each call; when nothing is selected, the selected-date key is
        // simply absent.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(MonthView.VIEW_PARAMS_YEAR, getYear(position));
        params.put(MonthView.VIEW_PARAMS_MONTH, getMonth(position));
        // 周日开头，和弹窗顶部的星期标题一致
        params.put(MonthView.VIEW_PARAMS_WEEK_START, Calendar.SUNDAY);
        if (mSelectedDay != null) {
            params.put(MonthView.VIEW_PARAMS_SELECTED_DATE, mSelectedDay);
        }
        monthView.setMonthParams(params);
        monthView.requestLayout();
        monthView.invalidate();
        return monthView;
    }

    @Override
    public void onDayClick(MonthView view, CalendarDay day) {
        if (day == null) {
            return;
        }
        // Also stored in the data model, so a later setParameter with the same model keeps the
        // selection.
        mSelectedDay = day;
        mDataModel.selectedDay = day;
        // Redraws all rows, which clears the highlight in the previously selected month.
        notifyDataSetChanged();
        if (mCallback != null) {
            mCallback.onDayOfMonthSelected(day);
        }
    }

    /**
     * 日历上的一天，month 从1开始
     */
    public static class CalendarDay {
        public int year;
        public int month;
        public int day;

        public CalendarDay() {
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so 1 is added to match this class's one-based month.
            setDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        }

        public CalendarDay(int year, int month, int day) {
            setDay(year, month, day);
        }

        public void setDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        /**
         * @return 接口使用的日期，如 2018-10-06
         */
        public String StringTime() {
            // Each field is zero-padded, so day 7 of month 3 in 2019 becomes 2019-03-07.
            return String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, day);
        }
    }
}
