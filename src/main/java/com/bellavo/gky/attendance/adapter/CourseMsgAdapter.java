/*
 * Shows one course row per JSON item: the name from "kcmc", the place from "jsmc", and the span of
 * periods built from the comma-separated "djj" field. Rows keep a ViewHolder in their tag for
 * reuse.
 */
package com.bellavo.gky.attendance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellavo.gky.R;
import com.bellavo.gky.adapter.MyBaseAdapter;

import org.json.JSONObject;

public class CourseMsgAdapter extends MyBaseAdapter {

    public CourseMsgAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.itemcell_course_msg, null);
            mHolder.mClassName = (TextView) convertView.findViewById(R.id.tv_class_name);
            mHolder.mTvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            mHolder.tvClassJS = (TextView) convertView.findViewById(R.id.tv_class_jieshu);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject obj = (JSONObject) getItem(position);
        mHolder.mClassName.setText(obj.optString("kcmc"));
        mHolder.mTvAddress.setText(obj.optString("jsmc"));

        // 节次以逗号分隔，显示首尾节次
        String djj = obj.optString("djj");
        // Only the first and last parts are shown, so "3,4,5" becomes "第3—5节" and a single "3"
        // gives "第3—3节". An empty or missing djj splits into one empty part and shows "第—节".
        String[] s = djj.split(",");
        mHolder.tvClassJS.setText(String.format("第%s—%s节", s[0], s[s.length - 1]));
        return convertView;
    }

    static class ViewHolder {
        TextView mTvAddress, mClassName, tvClassJS;
    }
}
