/*
 * Renders a list of JSON items as one of two row kinds, picked per item by its "cell_type" field.
 * An item with cell_type 1 gets a no-data row that shows its "title" string. Every other item is
 * passed to an AttendanceStudentDetailCellView, along with its position and the click callback
 * stored on the adapter.
 */
package com.bellavo.gky.attendance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellavo.gky.R;
import com.bellavo.gky.adapter.MyBaseAdapter;
import com.bellavo.gky.attendance.controller.AttendanceStudentDetailCellView;
import com.bellavo.gky.attendance.controller.AttendanceStudentdetailListFrament;

import org.json.JSONObject;

public class AttendanceStudentGroupAdapter extends MyBaseAdapter {

    /**
     * Callback handed to each detail cell on bind; it stays null until setCellClickCallback is
     * called.
     */
    AttendanceStudentdetailListFrament.CellClickListener mCellClickCallback;

    public AttendanceStudentGroupAdapter(Context context) {
        super(context);
    }

    /**
     * Only getView calls made after this one pass the new listener on.
     */
    public void setCellClickCallback(AttendanceStudentdetailListFrament.CellClickListener listener) {
        mCellClickCallback = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        JSONObject obj = (JSONObject) getItem(position);

        if (obj.optInt("cell_type") == 1) {
            // 显示无数据的cell
            if (convertView == null || convertView instanceof AttendanceStudentDetailCellView) {
                convertView = View.inflate(mContext, R.layout.attentance_student_detail_no_data, null);
            }
            TextView mTextView = (TextView) convertView.findViewById(R.id.nodata_tv);
            mTextView.setText(obj.optString("title"));

        } else {
            // Covers null and a recycled no-data layout, since setData needs a detail cell view.
            if (!(convertView instanceof AttendanceStudentDetailCellView)) {
                convertView = new AttendanceStudentDetailCellView(mContext);
            }
            ((AttendanceStudentDetailCellView) convertView).setData(mContext, obj, position, mCellClickCallback);
        }
        return convertView;
    }
}
