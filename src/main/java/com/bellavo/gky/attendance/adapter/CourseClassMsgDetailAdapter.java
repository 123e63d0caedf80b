/*
 * Shows per-student attendance counts for JSON items and reports a row tap through
 * onCellClickCallback. Each count can arrive under either of two keys. For example,
 * "askForLeaveNumber" is read when present and "leave" otherwise, and the same pattern holds for
 * total, success and fail. A ViewHolder in the row's tag avoids repeated lookups. A click listener
 * bound to the current item is installed on every bind.
 */
package com.bellavo.gky.attendance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellavo.gky.R;
import com.bellavo.gky.adapter.MyBaseAdapter;

import org.json.JSONObject;

public class CourseClassMsgDetailAdapter extends MyBaseAdapter {

    /**
     * Null until setOnCellClickCallback is called; clicks are then ignored.
     */
    private onCellClickCallback mOnCellClickCallback;

    /**
     * Implemented by the owner of the list to receive the tapped row view and the JSON object
     * shown in it.
     */
    public interface onCellClickCallback {
        /**
         * @param object 得到当前的某一个学生对象
         */
        public void cellClickListener(View view, JSONObject object);
    }

    public void setOnCellClickCallback(onCellClickCallback onCellClickCallback) {
        this.mOnCellClickCallback = onCellClickCallback;
    }

    public CourseClassMsgDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.itemcell_course_msg_detail, null);
            mHolder.tvStudent=(TextView)convertView.findViewById(R.id.tv_student_name);
            mHolder.tvQingJia=(TextView)convertView.findViewById(R.id.tv_kaoqin_leave);
            mHolder.tvXueHao=(TextView)convertView.findViewById(R.id.tv_student_xuehao);
            mHolder.tvTotal=(TextView)convertView.findViewById(R.id.tv_kaoqin_total);
            mHolder.tvSuccess=(TextView)convertView.findViewById(R.id.tv_kaoqin_success);
            mHolder.tvQuit=(TextView)convertView.findViewById(R.id.tv_kaoqin_quit);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        final int len = mArray.length();
        final JSONObject object = (JSONObject) getItem(position);

        mHolder.tvStudent.setText(object.optString("xm"));
        mHolder.tvXueHao.setText(object.optString("xh"));
        // has() decides which key scheme the item uses. An item with neither key shows an empty
        // string, because optString returns "" for a missing name.
        if (object.has("askForLeaveNumber")) {
            mHolder.tvQingJia.setText(object.optString("askForLeaveNumber"));
        } else {
            mHolder.tvQingJia.setText(object.optString("leave"));
        }

        if (object.has("attendanceNumber")) {
            mHolder.tvTotal.setText(object.optString("attendanceNumber"));
        } else {
            mHolder.tvTotal.setText(object.optString("total"));
        }

        if (object.has("successNumber")) {
            mHolder.tvSuccess.setText(object.optString("successNumber"));
        } else {
            mHolder.tvSuccess.setText(object.optString("success"));
        }

        if (object.has("failNumber")) {
            mHolder.tvQuit.setText(object.optString("failNumber"));
        } else {
            mHolder.tvQuit.setText(object.optString("absence"));
        }

        // A new listener replaces the old one on every bind, so a recycled row always reports the
        // object it currently shows, not the one it was first made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a callback set after the rows were bound
                // still receives taps.
                if (mOnCellClickCallback != null) {
                    mOnCellClickCallback.cellClickListener(v, object);
                }
            }
        });
        return convertView;


    }

    static class ViewHolder {
        TextView tvXueHao,tvStudent, tvQingJia,tvTotal,tvSuccess,tvQuit;
    }
}
