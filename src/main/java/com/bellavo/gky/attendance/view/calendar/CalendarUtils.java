/*
 * Returns the number of days in a month. It takes Calendar's zero-based month constants and
 * applies the Gregorian leap-year rule for February.
 */
package com.bellavo.gky.attendance.view.calendar;

import java.util.Calendar;

/**
 * 日历计算工具
 */
public class CalendarUtils {

    /**
     * @param month 月份，从0开始(Calendar.JANUARY)
     * @param year  年份
     * @return 该月的天数
     */
    public static int getDaysInMonth(int month, int year) {
        switch (month) {
            case Calendar.JANUARY:
            case Calendar.MARCH:
            case Calendar.MAY:
            case Calendar.JULY:
            case Calendar.AUGUST:
            case Calendar.OCTOBER:
            case Calendar.DECEMBER:
                return 31;
            case Calendar.APRIL:
            case Calendar.JUNE:
            case Calendar.SEPTEMBER:
            case Calendar.NOVEMBER:
                return 30;
            // Example: 2000 gives 29, 1900 gives 28, and 2024 gives 29.
            case Calendar.FEBRUARY:
                // 闰年：能被4整除且不能被100整除，或能被400整除
                return ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) ? 29 : 28;
            default:
                // Values outside 0 to 11 throw. A one-based month such as 12 for December is
                // rejected here, so callers holding one-based months must subtract 1 first.
                throw new IllegalArgumentException("Invalid Month");
        }
    }
}
