package com.bellavo.gky.attendance.view.calendar;

/**
 * 日历选中某一天的回调
 */
public interface CalendarCallback {

    /**
     * @param day 选中的日期(月份从1开始)
     */
    void onDayOfMonthSelected(MonthAdapter.CalendarDay day);
}
