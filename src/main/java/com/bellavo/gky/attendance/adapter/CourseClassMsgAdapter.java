/*
 * Shows one row per JSON item with four text fields taken from the keys "kcmc", "skbj",
 * "attendanceNumber" and "attendancePercent". Inflated rows keep a ViewHolder in their tag, so a
 * recycled row skips the findViewById lookups.
 */
package com.bellavo.gky.attendance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellavo.gky.R;
import com.bellavo.gky.adapter.MyBaseAdapter;

import org.json.JSONObject;

public class CourseClassMsgAdapter extends MyBaseAdapter {

    public CourseClassMsgAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // Only a new row is inflated and looked up; a reused row returns its holder from the tag
        // it was given here.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.itemcell_course_class_msg, null);
            mHolder.mClassName = (TextView) convertView.findViewById(R.id.tv_course_name);
            mHolder.tvJieShu = (TextView) convertView.findViewById(R.id.tv_jieshu);
            mHolder.tvKaoQinNum = (TextView) convertView.findViewById(R.id.tv_kaoqin_num);
            mHolder.tvAttendRate = (TextView) convertView.findViewById(R.id.tv_attend_rate);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject obj = (JSONObject) getItem(position);

        // optString yields an empty string for a missing key, so an absent field leaves its text
        // blank rather than failing.
        mHolder.mClassName.setText(obj.optString("kcmc"));
        mHolder.tvJieShu.setText(obj.optString("skbj"));
        mHolder.tvKaoQinNum.setText(obj.optString("attendanceNumber"));
        mHolder.tvAttendRate.setText(obj.optString("attendancePercent"));
        return convertView;


    }

    static class ViewHolder {
        TextView mClassName, tvJieShu, tvKaoQinNum, tvAttendRate;
    }
}
