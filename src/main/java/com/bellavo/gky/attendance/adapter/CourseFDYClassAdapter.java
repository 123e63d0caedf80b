/*
 * Lists class names from the "bjmc" field of each JSON item, with an arrow icon beside each name.
 * One adapter-wide flag, set through setShowArrow, decides whether every row's arrow is visible or
 * gone. Rows keep a ViewHolder in their tag for reuse.
 */
package com.bellavo.gky.attendance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavo.gky.R;
import com.bellavo.gky.adapter.MyBaseAdapter;

import org.json.JSONObject;

/**
 * @Descriotion : 班主任展示的班级列表
 */
public class CourseFDYClassAdapter extends MyBaseAdapter {

    /**
     * Shared by all rows and read on each bind. A change shows only in rows bound after it, not in
     * rows already on screen.
     */
    private boolean isShowArrow = true;

    public CourseFDYClassAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.itemcell_fdy_class, null);
            mHolder.mClassName = (TextView) convertView.findViewById(R.id.tv_banji);
            mHolder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject object = (JSONObject) getItem(position);
        mHolder.mClassName.setText(object.optString("bjmc"));
        // Both branches set visibility explicitly, so a recycled row never keeps the arrow state
        // of the item it showed before.
        if (isShowArrow) {
            mHolder.ivArrow.setVisibility(View.VISIBLE);
        } else {
            mHolder.ivArrow.setVisibility(View.GONE);
        }
        return convertView;


    }


    static class ViewHolder {
        TextView mClassName;
        ImageView ivArrow;
    }

    /**
     * Changes the arrow visibility for rows bound from now on.
     */
    public void setShowArrow(boolean showArrow) {
        isShowArrow = showArrow;
    }
}
