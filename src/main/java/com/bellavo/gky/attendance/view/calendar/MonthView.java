/*
 * Draws one month as a custom View: a colored header band with the month-and-year title, then the
 * day numbers in a seven-column grid, with the selected day marked by a filled circle. Colors and
 * sizes are read from a TypedArray in the constructor. setMonthParams must run before measuring or
 * drawing, because it sets the month, year, first weekday, day count and row count that onMeasure,
 * drawMonthCell and getDayFromLocation all depend on. A touch-up is mapped back to a day through
 * the same grid geometry and reported to an OnDayClickListener.
 */
package com.bellavo.gky.attendance.view.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;

import com.bellavo.gky.R;

import java.security.InvalidParameterException;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * A view representing a month, which includes the month label and the calendar
 * itself. The month label consists of the name of the month and the year, and
 * the calendar consists of day numbers indicating the day of the month.
 */
public class MonthView extends View {
    public static final String VIEW_PARAMS_MONTH = "month";
    public static final String VIEW_PARAMS_YEAR = "year";
    public static final String VIEW_PARAMS_SELECTED_DATE = "selected_date";
    public static final String VIEW_PARAMS_NEAREST_DATE = "mNearestDay";
    public static final String VIEW_PARAMS_WEEK_START = "week_start";

    /**
     * Number of rows the configured calendar height is split into when the constructor derives
     * mRowHeight, independent of how many rows a given month needs.
     */
    protected static final int DEFAULT_NUM_ROWS = 6;

    private OnDayClickListener mOnDayClickListener;

    // 月历主题颜色与尺寸
    protected int mCurrentDayTextColor;
    protected int mYearMonthTextColor;
    protected int mWeekTextColor;
    protected int mDayTextColor;
    protected int mSelectedDaysBgColor;
    protected int mSelectedDayTextColor;
    // 忙碌日期背景和日期文本颜色
    protected int mBusyDaysBgColor;
    protected int mInValidDaysBgColor;
    protected int mBusyDaysTextColor;
    protected int mInValidDaysTextColor;

    /**
     * These sizes are static but are assigned in every constructor, so the most recently
     * constructed MonthView sets them for all instances.
     */
    protected static int MINI_DAY_NUMBER_TEXT_SIZE;
    protected static int YEAR_MONTH_TEXT_SIZE;
    protected static int WEEK_TEXT_SIZE;
    protected static int MONTH_HEADER_SIZE;
    protected static int DAY_SELECTED_RECT_SIZE;
    protected static int DEFAULT_HEIGHT = 32;
    /**
     * Vertical gap in pixels between the header band and the first week row; the measure, draw and
     * hit-test math all subtract or add it.
     */
    protected static int ROW_SEPARATOR = 12;
    protected int mPadding = 0;

    protected Paint mYearMonthPaint;
    protected Paint mSelectedDayBgPaint;
    protected Paint mWeekTextPaint;
    protected Paint mDayTextPaint;

    protected boolean mHasToday = false;
    protected int mToday = -1;
    /**
     * Uses Calendar.DAY_OF_WEEK numbering (1 is Sunday) so it can be compared directly with
     * mDayOfWeekStart.
     */
    protected int mWeekStart = 1;
    protected int mNumDays = 7;
    /**
     * Weekday of the first of the month, as Calendar.DAY_OF_WEEK, filled in by setMonthParams.
     */
    private int mDayOfWeekStart = 0;
    protected int mMonth;
    protected int mYear;
    protected int mWidth;
    protected int mRowHeight = DEFAULT_HEIGHT;
    MonthAdapter.CalendarDay mSelectedDate;

    private final Calendar mDayLabelCalendar;
    private final Calendar mCalendar;
    final Time today;

    private DateFormatSymbols mDateFormatSymbols = new DateFormatSymbols();

    /**
     * Days in the displayed month; drawMonthCell draws exactly this many cells.
     */
    protected int mNumCells;

    private int mNumRows;

    private final StringBuilder mStringBuilder;

    /**
     * 字体样式
     */
    private String mDayOfWeekTypeface;
    private String mMonthTitleTypeface;

    public MonthView(Context context, TypedArray typedArray, CalendarView.DataModel model) {
        super(context);
        final Resources res = context.getResources();

        mDayLabelCalendar = Calendar.getInstance();
        mCalendar = Calendar.getInstance();
        today = new Time(Time.getCurrentTimezone());
        today.setToNow();

        mDayOfWeekTypeface = res.getString(R.string.sans_serif);
        mMonthTitleTypeface = res.getString(R.string.sans_serif);

        // 初始化控件属性值
        mCurrentDayTextColor = typedArray.getColor(3, res.getColor(R.color.normal_day));
        mYearMonthTextColor = typedArray.getColor(11, res.getColor(R.color.normal_day));
        mWeekTextColor = typedArray.getColor(10, res.getColor(R.color.normal_day));
        mDayTextColor = typedArray.getColor(6, res.getColor(R.color.normal_day));
        mSelectedDaysBgColor = typedArray.getColor(8, res.getColor(R.color.selected_day_background));
        mSelectedDayTextColor = typedArray.getColor(9, res.getColor(R.color.selected_day_text));

        mBusyDaysBgColor = typedArray.getColor(1, Color.GRAY);
        mInValidDaysBgColor = typedArray.getColor(4, Color.GRAY);
        mBusyDaysTextColor = typedArray.getColor(2, res.getColor(R.color.normal_day));
        mInValidDaysTextColor = typedArray.getColor(5, res.getColor(R.color.normal_day));

        mStringBuilder = new StringBuilder(50);

        MINI_DAY_NUMBER_TEXT_SIZE = typedArray.getDimensionPixelSize(15,
                res.getDimensionPixelSize(R.dimen.text_size_day));
        YEAR_MONTH_TEXT_SIZE = typedArray.getDimensionPixelSize(18,
                res.getDimensionPixelSize(R.dimen.text_size_month));
        WEEK_TEXT_SIZE = typedArray.getDimensionPixelSize(17,
                res.getDimensionPixelSize(R.dimen.text_size_day_name));
        MONTH_HEADER_SIZE = typedArray.getDimensionPixelOffset(13,
                res.getDimensionPixelOffset(R.dimen.header_month_height));
        DAY_SELECTED_RECT_SIZE = typedArray.getDimensionPixelSize(14,
                res.getDimensionPixelOffset(R.dimen.selected_day_radius));

        // 重新计算单个日历控件高度
        mRowHeight = (typedArray.getDimensionPixelSize(0,
                res.getDimensionPixelOffset(R.dimen.calendar_height)) - MONTH_HEADER_SIZE -
                ROW_SEPARATOR) / DEFAULT_NUM_ROWS;

        initView();
    }

    /**
     * Calculates the day that the given position is in.
     *
     * @return The day or null if the position wasn't in a day
     */
    public MonthAdapter.CalendarDay getDayFromLocation(float x, float y) {
        final int padding = mPadding;
        if (x < padding || x > mWidth - mPadding) {
            return null;
        }
        // Selection is (x - start) / (pixels/day) == (x -s) * day / pixels
        final int widthDiff = mWidth - padding - padding;
        // Row index from the top of the grid. The header height and row separator are removed first
        // so the first week row is row 0.
        int yDay = (int) (y - MONTH_HEADER_SIZE - ROW_SEPARATOR) / mRowHeight;
        int day = (int) ((x - padding) * mNumDays / widthDiff) - findDayOffset() + 1;

        day += yDay * mNumDays;
        int month = (mMonth - 1 >= 0 ? mMonth - 1 : 0);
        if (mMonth <= 12 && mMonth >= 0 && CalendarUtils.getDaysInMonth(month, mYear) >= day
                && day >= 1) {
            return new MonthAdapter.CalendarDay(mYear, mMonth, day);
        }
        return null;
    }

    /**
     * Builds the paints from the colors and sizes the constructor has just read, so it has to run
     * after those assignments.
     */
    protected void initView() {
        // 绘制各日期的Paint
        mYearMonthPaint = new Paint();
        mYearMonthPaint.setFakeBoldText(true);
        mYearMonthPaint.setAntiAlias(true);
        mYearMonthPaint.setTextSize(YEAR_MONTH_TEXT_SIZE);
        mYearMonthPaint.setTypeface(Typeface.create(mMonthTitleTypeface, Typeface.BOLD));
        mYearMonthPaint.setColor(mYearMonthTextColor);
        mYearMonthPaint.setTextAlign(Align.CENTER);
        mYearMonthPaint.setStyle(Style.FILL);

        mSelectedDayBgPaint = new Paint();
        mSelectedDayBgPaint.setFakeBoldText(true);
        mSelectedDayBgPaint.setAntiAlias(true);
        mSelectedDayBgPaint.setColor(getResources().getColor(R.color.day_select_bg_color));
        mSelectedDayBgPaint.setTextAlign(Align.CENTER);
        mSelectedDayBgPaint.setStyle(Style.FILL);

        mDayTextPaint = new Paint();
        mDayTextPaint.setAntiAlias(true);
        mDayTextPaint.setColor(mDayTextColor);
        mDayTextPaint.setTextSize(MINI_DAY_NUMBER_TEXT_SIZE);
        mDayTextPaint.setStyle(Style.FILL);
        mDayTextPaint.setTextAlign(Align.CENTER);
        mDayTextPaint.setFakeBoldText(false);
    }

    /**
     * Fills the header band with the year background color and draws the title centered in it. The
     * title is lowercased and then only its first character is uppercased again, through the
     * shared mStringBuilder.
     */
    private void drawMonthTitle(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.year_bg_color));
        canvas.drawRect(0, 0, mWidth, MONTH_HEADER_SIZE, paint);

        int x = (mWidth + mPadding * 2) / 2;
        int y = ROW_SEPARATOR + YEAR_MONTH_TEXT_SIZE / 3 + ((MONTH_HEADER_SIZE - WEEK_TEXT_SIZE) / 2);

        String monthStr = getMonthAndYearString().toLowerCase();
        mStringBuilder.delete(0, mStringBuilder.length());
        mStringBuilder.append(monthStr);
        mStringBuilder.setCharAt(0, Character.toUpperCase(mStringBuilder.charAt(0)));

        canvas.drawText(mStringBuilder.toString(), x, y, mYearMonthPaint);
    }

    /**
     * Draws the short weekday names, one per column, beginning at mWeekStart and using the same
     * column centers as drawMonthCell.
     */
    private void drawMonthDayLabels(Canvas canvas) {
        int y = MONTH_HEADER_SIZE - (WEEK_TEXT_SIZE / 2);
        int paddingDay = (mWidth - mPadding * 2) / (mNumDays * 2);
        int dayWidthHalf;
        for (int i = 0; i < mNumDays; i++) {
            int dayIndex = (mWeekStart + i) % mNumDays;
            dayWidthHalf = (2 * i + 1) * paddingDay + mPadding;

            mDayLabelCalendar.set(Calendar.DAY_OF_WEEK, dayIndex);
            canvas.drawText(mDateFormatSymbols.getShortWeekdays()[mDayLabelCalendar.get(Calendar.DAY_OF_WEEK)]
                    .toUpperCase(Locale.getDefault()), dayWidthHalf, y, mWeekTextPaint);
        }
    }

    /**
     * Formats mCalendar, which setMonthParams places on the first of the month, as month and year
     * without a day number.
     */
    private String getMonthAndYearString() {
        mStringBuilder.setLength(0);
        long millis = mCalendar.getTimeInMillis();

        return DateUtils.formatDateRange(getContext(), millis, millis, DateUtils.FORMAT_SHOW_YEAR |
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY);
    }

    /**
     * Walks days 1 to mNumCells starting at column findDayOffset() and moves to a new row after
     * the seventh column. Column i is centered at (2i + 1) * half-column width + padding. For
     * example, with a half-width of 50 and an offset of 3, day 1 sits at x = 350, and day 5 wraps
     * to x = 50 on the next row.
     */
    protected void drawMonthCell(Canvas canvas) {
        // Starts at the vertical middle of the first week row, just below the header and
        // separator.
        int y = MONTH_HEADER_SIZE + ROW_SEPARATOR + mRowHeight / 2;
        int paddingDay = (mWidth - mPadding * 2) / (mNumDays * 2);

        int dayOffset = findDayOffset();
        int day = 1;

        while (day <= mNumCells) {
            int x;

            x = (2 * dayOffset + 1) * paddingDay + mPadding;

            // 判定控件的字体样式
            mDayTextPaint.setColor(mDayTextColor);
            mDayTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            cellCalendar.setDay(mYear, mMonth, day);
            boolean isSelectedDay = isSelectedDay(day);

            if (isSelectedDay) {
                // The circle radius reuses the day text size, so the highlight grows with the
                // font.
                canvas.drawCircle(x, y, MINI_DAY_NUMBER_TEXT_SIZE, mSelectedDayBgPaint);
                mDayTextPaint.setColor(Color.WHITE);
            }

            // 计算单行文本的区域，整体居中
            canvas.drawText(String.format("%d", day), x, getTextYCenter(mDayTextPaint, y), mDayTextPaint);
            dayOffset++;
            if (dayOffset == mNumDays) {
                dayOffset = 0;
                y += mRowHeight;
            }
            day++;
        }
    }

    /*
     * parameter 1: 目标画笔对象
     * parameter 2: 相对式布局原点坐标（top）
     * return: y轴坐标偏移值
     */
    private float getTextYCenter(Paint paint, int originYCoord) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float textHeightCenterOffset = (metrics.bottom - metrics.top) / 2;
        float yCoord = originYCoord + (textHeightCenterOffset - metrics.bottom);
        return yCoord;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMonthTitle(canvas);
        drawMonthCell(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int preferWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Height is sized to the rows this month actually needs plus the header. For example, 5
        // rows of 40 px plus 48 plus 12 gives 260. The width is taken from the spec as-is.
        int preferHeight = mRowHeight * mNumRows + MONTH_HEADER_SIZE + ROW_SEPARATOR;
        setMeasuredDimension(preferWidth, preferHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // mWidth stays 0 until the first layout, and both drawing and hit-testing divide the width
        // by it.
        mWidth = w;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                MonthAdapter.CalendarDay currDay = getDayFromLocation(event.getX(), event.getY());
                if (currDay == null) {
                    return true;
                }
                onDayClick(currDay);
                break;
        }
        return true;
    }

    /**
     * Handles callbacks when the user clicks on a time object.
     *
     * @param day The day that was clicked
     */
    private void onDayClick(MonthAdapter.CalendarDay day) {
        mSelectedDate = day;
        if (mOnDayClickListener != null) {
            mOnDayClickListener.onDayClick(this, day);
        }
    }

    /**
     * Compares against mMonth exactly as it was passed in params, not the zero-based month used
     * for mCalendar.
     */
    private boolean isSelectedDay(int day) {
        return mSelectedDate != null
                && mSelectedDate.year == mYear
                && mSelectedDate.month == mMonth
                && mSelectedDate.day == day;
    }

    MonthAdapter.CalendarDay cellCalendar = new MonthAdapter.CalendarDay();

    /**
     * Computes the ceiling of (offset + days) / 7. For example, an offset of 5 with 31 days gives
     * 36 / 7 = 5 remainder 1, so 6 rows.
     */
    private int calculateNumRows() {
        int offset = findDayOffset();
        int dividend = (offset + mNumCells) / mNumDays;
        int remainder = (offset + mNumCells) % mNumDays;
        return (dividend + (remainder > 0 ? 1 : 0));
    }

    /**
     * Counts how many columns the first of the month sits after the week start, wrapped into 0 to
     * 6. With a Monday start (2) and a Sunday first (1), 1 < 2 gives 1 + 7 - 2 = 6, the last
     * column.
     */
    private int findDayOffset() {
        return (mDayOfWeekStart < mWeekStart ? (mDayOfWeekStart + mNumDays) : mDayOfWeekStart)
                - mWeekStart;
    }

    public interface OnDayClickListener {
        void onDayClick(MonthView view, MonthAdapter.CalendarDay day);
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        mOnDayClickListener = listener;
    }

    /**
     * The exception is thrown only when both month and year are missing, and a value present under
     * either key is cast to Integer. The params map is kept as the view's tag. mMonth is treated
     * as one-based: it is lowered by one for Calendar.MONTH, and a value of 0 rolls back to
     * December of the previous year and also decrements mYear.
     */
    public void setMonthParams(HashMap<String, Object> params) {
        if (!params.containsKey(VIEW_PARAMS_MONTH)
                && !params.containsKey(VIEW_PARAMS_YEAR)) {
            throw new InvalidParameterException("You must specify month and year for this view");
        }
        setTag(params);
        if (params.containsKey(VIEW_PARAMS_SELECTED_DATE)) {
            mSelectedDate = (MonthAdapter.CalendarDay) params.get(VIEW_PARAMS_SELECTED_DATE);
        }
        mMonth = (Integer) params.get(VIEW_PARAMS_MONTH);
        mYear = (Integer) params.get(VIEW_PARAMS_YEAR);
        mHasToday = false;
        mToday = -1;
        // 月份减1，不足时回到上一年的12月
        int month = (mMonth - 1 < 0 ? 11 : mMonth - 1);
        if (mMonth - 1 < 0) {
            mYear = mYear - 1;
        }
        // Month and year are set before the day is fixed to 1, so the DAY_OF_WEEK read next is the
        // weekday of the first of the month.
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.YEAR, mYear);
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);

        // Figure out what day of the week we are on
        mDayOfWeekStart = mCalendar.get(Calendar.DAY_OF_WEEK);

        // 确定周起始
        if (params.containsKey(VIEW_PARAMS_WEEK_START)) {
            mWeekStart = (Integer) (params.get(VIEW_PARAMS_WEEK_START));
        } else {
            // Without an explicit week start, the first day of the week comes from the default
            // locale of mCalendar.
            mWeekStart = mCalendar.getFirstDayOfWeek();
        }

        // Figure out how many days are in this month

        mNumCells = CalendarUtils.getDaysInMonth(month, mYear);
        mNumRows = calculateNumRows();
    }
}
