/*
 * Shows a full-screen popup for picking a date inside one school term: a term title, a row of
 * weekday headings and a CalendarView spanning the term's months. Terms come from a JSONArray of
 * objects whose start_time and end_time strings are in year-month-day form. setCurrentTerm and the
 * arrow buttons choose an index, clamp it to the array, update the arrow icons and clickability,
 * and rebuild the calendar. setItems and setmSelectTime must be called before setCurrentTerm, and
 * setListener before any arrow tap or day pick, because those paths read these fields.
 */
package com.bellavo.gky.attendance.view.calendar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.util.Utils;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

// 学期日历选择弹窗
public class PopCalendarView extends PopupWindow implements View.OnClickListener {

    Context mContext;
    View mContainer;
    CalendarView mCalendarView;
    /**
     * Preselected day as a year-month-day string, which is split on "-" every time the calendar is
     * rebuilt.
     */
    String mSelectTime;
    /**
     * Index into mItems; changeTermHanlder clamps it to the valid range.
     */
    int mCurrentTerm;
    JSONArray mItems;
    TextView[] mTextViews;
    PopCalendarViewListener mOptionListener;

    public void setmSelectTime(String mSelectTime) {
        this.mSelectTime = mSelectTime;
    }

    public void setItems(JSONArray items) {
        this.mItems = items;
    }

    public void setCurrentTerm(int current) {
        this.mCurrentTerm = current;
        changeTermHanlder();
    }

    /**
     * Only inflates the layout and wires clicks here; no term is shown until setCurrentTerm is
     * called.
     */
    public PopCalendarView(Context context) {
        super(context);
        this.mContext = context;
        initView();
        initEvent();
    }

    /**
     * Only the year and month of the start and end are used. The month count covers both ends
     * inclusively: 2018-09 to 2019-01 gives 12 + (1 - 9) + 1 = 5. If any of the three strings does
     * not split into exactly three parts, a fixed fallback range is shown instead.
     */
    private void setUpCalendarData(String startTime, String endTime) {

        String[] startTImeItems = startTime.split("-");
        String[] endTimeItems = endTime.split("-");
        String[] selectTImeItems = mSelectTime.split("-");
        int startYear, startMonth;
        int endYear, endMonth;
        int year, monnth, day;
        if (startTImeItems.length == 3 && endTimeItems.length == 3 && selectTImeItems.length == 3) {
            startYear = Utils.convertStringToInt(startTImeItems[0]);
            startMonth = Utils.convertStringToInt(startTImeItems[1]);
            endYear = Utils.convertStringToInt(endTimeItems[0]);
            endMonth = Utils.convertStringToInt(endTimeItems[1]);
            year = Utils.convertStringToInt(selectTImeItems[0]);
            monnth = Utils.convertStringToInt(selectTImeItems[1]);
            day = Utils.convertStringToInt(selectTImeItems[2]);

            // 学年从秋季开始：上半年开学的(第二)学期属于前一年开始的学年
            setTrmeTitle(startMonth < 8 ? startYear - 1 : startYear);
            setupCalendar(startYear, startMonth, (endYear - startYear) * 12 + (endMonth - startMonth) + 1
                    , new MonthAdapter.CalendarDay(year, monnth, day));
        } else
            setupCalendar(2018, 10, 6, new MonthAdapter.CalendarDay(2018, 10, 6));

    }

    /**
     * The title is the two years joined by "-", followed by the first-term string when
     * mCurrentTerm is 0 and the second-term string otherwise.
     */
    private void setTrmeTitle(int startYear) {
        final TextView textView = mContainer.findViewById(R.id.title_tv);
        textView.setText(startYear + "-" + (startYear + 1) +
                (mCurrentTerm == 0 ? mContext.getResources().getString(R.string.attendence_trem_top_title_one)
                        : mContext.getResources().getString(R.string.attendence_trem_top_title_two)));
    }

    /**
     * Packs the range and selected day into a DataModel. A picked day is sent to mOptionListener
     * as day.StringTime().
     */
    private void setupCalendar(int startYear, int startMonth, int monthCount, MonthAdapter.CalendarDay day) {
        CalendarView.DataModel dataModel = new CalendarView.DataModel();
        dataModel.yearStart = startYear;
        dataModel.monthStart = startMonth;
        dataModel.monthCount = monthCount;
        dataModel.selectedDay = day;

        mCalendarView.setParameter(dataModel, new CalendarCallback() {
            @Override
            public void onDayOfMonthSelected(MonthAdapter.CalendarDay day) {
                mOptionListener.onSelectListener(day.StringTime());
            }
        });
    }

    /**
     * Sets the popup to fill the screen and builds the weekday heading row. Each heading is one
     * seventh of the screen width and 30 dp tall, and the first and last entries are drawn in the
     * lighter gray.
     */
    private void initView() {
        mContainer = View.inflate(mContext, R.layout.attendance_pop_calendar_view, null);
        setContentView(mContainer);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.popupwindow_animation_store_car);

        //calendar view
        mCalendarView = mContainer.findViewById(R.id.dpv_calendar);

        LinearLayout layout = mContainer.findViewById(R.id.week_head_ll);

        String[] strings = mContext.getResources().getStringArray(R.array.attendance_week_titles);

        mTextViews = new TextView[strings.length];

        int width = Utils.getScreenWidth(mContext) / 7;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, Utils.dipPx(mContext, 30));

        for (int i = 0; i < strings.length; i++) {
            String text = strings[i];
            if (mTextViews[i] == null)
                mTextViews[i] = new TextView(mContext);
            TextView textView = mTextViews[i];
            textView.setTextColor(mContext.getResources().getColor(R.color.color33));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(text);
            int color = mContext.getResources().getColor(R.color.gray_333);
            if (i == 0 || i == strings.length - 1) {
                color = mContext.getResources().getColor(R.color.gray_999);
            }

            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            textView.setTextColor(color);
            layout.addView(textView, layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_v:
                dismiss();
                break;
            case R.id.left_arrow:
                changeTerm(false);
                break;
            case R.id.right_arrow:
                changeTerm(true);
                break;
        }
    }

    /**
     * The listener receives the stepped index before changeTermHanlder clamps it.
     */
    private void changeTerm(boolean add) {
        if (add)
            mCurrentTerm++;
        else
            mCurrentTerm--;
        mOptionListener.onChangeTerm(mCurrentTerm);
        changeTermHanlder();
    }

    /**
     * Clamps the index, sets the arrow icons and clickability, then loads that term's dates. With
     * an empty array, the first clamp sets -1 and the second sets 0, both arrows are disabled, and
     * optJSONObject returns null. That yields empty strings, so setUpCalendarData falls back to
     * its fixed range.
     */
    private void changeTermHanlder() {
        ImageView leftView = mContainer.findViewById(R.id.left_arrow);
        ImageView rightView = mContainer.findViewById(R.id.right_arrow);
        leftView.setClickable(true);
        rightView.setClickable(true);

        int right = R.drawable.icon_jiantou_you_att;
        int left = R.drawable.icon_jiantou_zuo_att;
        if (mCurrentTerm >= mItems.length() - 1) {
            mCurrentTerm = mItems.length() - 1;
            right = R.drawable.icon_jiantou_att;
            rightView.setClickable(false);
        }
        if (mCurrentTerm <= 0) {
            mCurrentTerm = 0;
            left = R.drawable.icon_jiantou_h_att;
            leftView.setClickable(false);
        }
        leftView.setImageDrawable(mContext.getResources().getDrawable(left));
        rightView.setImageDrawable(mContext.getResources().getDrawable(right));

        JSONObject object = mItems.optJSONObject(mCurrentTerm);
        String startTime = object == null ? "" : object.optString("start_time");
        String endTime = object == null ? "" : object.optString("end_time");
        setUpCalendarData(startTime, endTime);
    }

    private void initEvent() {
        // Any other view inside the layout gets no click handling from this popup.
        mContainer.findViewById(R.id.top_v).setOnClickListener(this);
        mContainer.findViewById(R.id.left_arrow).setOnClickListener(this);
        mContainer.findViewById(R.id.right_arrow).setOnClickListener(this);
    }

    public void setListener(PopCalendarViewListener optionListener) {
        this.mOptionListener = optionListener;
    }

    public interface PopCalendarViewListener {
        void onChangeTerm(int term);

        void onSelectListener(String day);
    }
}
