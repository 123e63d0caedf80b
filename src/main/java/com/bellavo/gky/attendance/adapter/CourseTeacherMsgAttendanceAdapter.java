/*
 * Binds student rows showing name, number, class and a round head image. When attendance mode is
 * on, each row also shows a status box whose text is picked from the attendance_status string
 * array by the item's "attendanceState" index. If revising is allowed, tapping the box opens a
 * popup listing every status. Choosing one writes that text into the row, reports the student id
 * and chosen index through OnSpinnerItemSelect, and closes the popup. The mode flags and listener
 * are set through setters and read on each bind or click.
 */
package com.bellavo.gky.attendance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.adapter.MyBaseAdapter;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class CourseTeacherMsgAttendanceAdapter extends MyBaseAdapter {

    /**
     * When true, binding attaches the popup opener to the status box. When false, the arrow is
     * hidden and a grey background is applied instead.
     */
    private boolean canRevise = false;
    /**
     * Off by default, so the status box stays hidden until setAttendance(true).
     */
    private boolean isAttendance = false;//显示状态还是考勤
    private boolean ifStartAttendance = false;
    private OnSpinnerItemSelect listener;

    public CourseTeacherMsgAttendanceAdapter(Context context) {
        super(context);
    }

    public void setCanRevise(boolean canRevise) {
        this.canRevise = canRevise;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.itemcell_teacher_msg_attendance, null);
            mHolder.mName = (TextView) convertView.findViewById(R.id.tv_kaoqin_name);
            mHolder.tvXueHao = (TextView) convertView.findViewById(R.id.tv_xuehao);
            mHolder.tvBanji = (TextView) convertView.findViewById(R.id.tv_banji);
            mHolder.ivHead = (ImageView) convertView.findViewById(R.id.iv_header);
            mHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_student_status);
            mHolder.ivSanjiao = (ImageView) convertView.findViewById(R.id.iv_sanjiao);
            mHolder.llStatus = (LinearLayout) convertView.findViewById(R.id.ll_status);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        final JSONObject object = (JSONObject) getItem(position);
        mHolder.mName.setText(object.optString("xm"));
        mHolder.tvXueHao.setText("学号: " + object.optString("xh"));
        mHolder.tvBanji.setText("班级:  " + object.optString("bjmc"));
        ImageLoader.getInstance().displayImage(object.optString("headImage"), mHolder.ivHead,
                ImageLoaderConfigs.displayImageOptionsRound);

        final String[] statusArrays = mContext.getResources().getStringArray(R.array.attendance_status);
        // Hidden first so that a recycled row does not keep a visible status box when attendance
        // mode is off.
        mHolder.llStatus.setVisibility(View.GONE);
        if (isAttendance) {
            mHolder.llStatus.setVisibility(View.VISIBLE);
            mHolder.ivSanjiao.setVisibility(View.VISIBLE);
            if (canRevise) {//如果能修改
                // mHolder is assigned in two branches, so a final copy is needed for the anonymous
                // listener to capture it.
                final ViewHolder finalViewHolder = mHolder;
                mHolder.llStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read when the box is tapped, not when the row is
                        // bound.
                        showPopup(v, Arrays.asList(statusArrays), object.optString("studentId"), position, finalViewHolder, listener);
                    }
                });
            } else {
                mHolder.ivSanjiao.setVisibility(View.GONE);
                mHolder.llStatus.setBackground(mContext.getResources().getDrawable(R.drawable.bg_grap_spinner_item));
            }
            // attendanceState must be a decimal index inside the array: "2" selects the third
            // status. A non-numeric value makes parseInt throw, and an out-of-range value makes
            // the array access throw.
            mHolder.tvStatus.setText(statusArrays[Integer.parseInt(object.optString("attendanceState"))]);
        }

        return convertView;


    }

    public void setAttendance(boolean attendance) {
        isAttendance = attendance;
    }

    public void setIfStartAttendance(boolean ifStartAttendance) {
    }

    static class ViewHolder {
        TextView mName, tvXueHao, tvBanji, tvStatus;
        ImageView ivHead, ivSanjiao;
        LinearLayout llStatus;
    }

    /**
     * Builds a new popup on every tap. Its list shows each string in datas, and the chosen index
     * is handed to a MyListener tied to the tapped row's holder, student id and callback.
     */
    private void showPopup(View anchor, final List<String> datas, final String studentId,
                           final int itemPosition, final ViewHolder finalViewHolder,
                           OnSpinnerItemSelect listener) {
        View popupView = View.inflate(mContext, R.layout.popupwin_kcbweek, null);
        ListView listView = (ListView) popupView.findViewById(R.id.listview);
        // The anonymous adapter overrides getCount and getView, which returns one recycled
        // custom_spinner_item row per status string.
        listView.setAdapter(new ContentAdapter() {
            @Override
            public int getCount() {
                return datas.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                OtherHolder otherHolder;
                if (convertView == null) {
                    otherHolder = new OtherHolder();
                    convertView = View.inflate(CourseTeacherMsgAttendanceAdapter.this.mContext, R.layout.custom_spinner_item, null);
                    otherHolder.textView = (TextView) convertView.findViewById(R.id.tv_status_item_text);
                    convertView.setTag(otherHolder);
                } else {
                    otherHolder = (OtherHolder) convertView.getTag();
                }

                otherHolder.textView.setText(datas.get(position));

                return convertView;
            }
        });

        // The popup size is fixed at 80 by 90 dp, converted to pixels for the current screen.
        PopupWindow mPopupWindow = new PopupWindow(popupView, Utils.dipToPixels(mContext, 80),
                Utils.dipToPixels(mContext, 90));
        // Focusable lets the list inside take touches, and outside touch lets a tap elsewhere
        // close the popup.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_nulls));

        // The holder passed in is the one captured when the box was tapped, so the choice is
        // written into whichever row that holder belongs to at selection time.
        listView.setOnItemClickListener(new MyListener(mPopupWindow, itemPosition, finalViewHolder, datas, studentId, listener));
        // Anchored under the tapped status box.
        mPopupWindow.showAsDropDown(anchor);
        mPopupWindow.update();
    }

    static class OtherHolder {
        TextView textView;
    }

    /**
     * Receives the student id and the chosen status index as a string, for example "1" for the
     * second entry of attendance_status.
     */
    public interface OnSpinnerItemSelect {
        void onItemSelect(String studentId, String status);
    }

    /**
     * Must be set before a status is picked, because MyListener calls it without a null check.
     */
    public void setSpinnerListener(OnSpinnerItemSelect l) {
        listener = l;
    }

    /**
     * Static, so it holds no reference to the adapter; everything it needs arrives through the
     * constructor.
     */
    static class MyListener implements AdapterView.OnItemClickListener {
        private PopupWindow mPopupWindow;
        private int itemPosition;
        private ViewHolder finalViewHolder;
        private List<String> datas;
        private String studentId;
        private OnSpinnerItemSelect listener;

        public MyListener(PopupWindow mPopupWindow, int itemPosition, ViewHolder finalViewHolder, List<String> datas, String studentId, OnSpinnerItemSelect listener) {
            this.mPopupWindow = mPopupWindow;
            this.itemPosition = itemPosition;
            this.finalViewHolder = finalViewHolder;
            this.datas = datas;
            this.studentId = studentId;
            this.listener = listener;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row text changes right away, before the callback runs.
            finalViewHolder.tvStatus.setText(datas.get(position));
            // position indexes the same attendance_status list that bind reads by attendanceState,
            // so choosing index 2 reports "2" and matches what bind would show for that value.
            listener.onItemSelect(studentId, position + "");
            mPopupWindow.dismiss();
        }
    }
}
