/*
 * A list cell that inflates one group-item layout and fills it from a course JSON object. It shows
 * the course and teacher text, an optional "more" link that reports the cell's id through the
 * callback, and one text row plus one divider for each entry in the "attendances" array. setData
 * can be called again on the same view, because it empties the row container before adding rows.
 */
package com.bellavo.gky.attendance.controller;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceStudentDetailCellView extends LinearLayout {

    View mConvertView;
    Context mContext;
    private TextView mTextViews[];
    private View mLineViews[];
    JSONArray mItems;

    public AttendanceStudentDetailCellView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        mContext = context;
        //创建并添加视图
        mConvertView = View.inflate(mContext, R.layout.attendance_student_group_item_top, null);
        addView(mConvertView);
    }

    /**
     * Does nothing for a null object. viewid is handed back unchanged to the callback when "more"
     * is tapped, and with a null callback the tap does nothing.
     */
    public void setData(Context context, JSONObject jsonobject, final int viewid, final AttendanceStudentdetailListFrament.CellClickListener callback){
        if(jsonobject == null)
            return;

        if(mConvertView == null)
            return;
        TextView contentTitleTv = (TextView) mConvertView.findViewById(R.id.content_title_tv);
        contentTitleTv.setText(jsonobject.optString("course"));
        TextView teacherNameTv = (TextView) mConvertView.findViewById(R.id.teacher_name_tv);
        teacherNameTv.setText(jsonobject.optString("teacherName"));

        LinearLayout contentMoreLt = (LinearLayout) mConvertView.findViewById(R.id.content_more_lt);
        // optBoolean yields false when the key is missing, so the link is hidden unless "more" is
        // true.
        if (jsonobject.optBoolean("more")) {
            contentMoreLt.setVisibility(View.VISIBLE);
            contentMoreLt.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onCellClickCallback(viewid);
                    }
                }
            });
        } else {
            contentMoreLt.setVisibility(View.GONE);
        }

        LinearLayout layout = (LinearLayout) mConvertView.findViewById(R.id.cell_container_ll);
        // Rows are 35dp tall and dividers 1dp. Each of these two parameter objects is shared by
        // every row or divider added in the loop.
        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dipPx(context, 35));
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dipPx(context, 1));
        // Clears the rows from any earlier binding first, so rebinding a reused cell does not
        // stack old rows under the new ones.
        layout.removeAllViewsInLayout();

        mItems = jsonobject.optJSONArray("attendances");
        // A missing or empty "attendances" array leaves the container empty and keeps the previous
        // view arrays.
        if(mItems != null && mItems.length() > 0){
            mTextViews = new TextView[mItems.length()];
            mLineViews = new View[mItems.length()];

            int len = mItems.length();
            for(int i=0; i<len; i++){
            	JSONObject jo = mItems.optJSONObject(i);
                // Both arrays were allocated just above, so these null checks are always true and
                // every binding creates fresh views.
                if(mTextViews[i] == null)
                    mTextViews[i] = new TextView(context);
                if(mLineViews[i] == null)
                    mLineViews[i] = new View(context);

                TextView tv1 = mTextViews[i];
                tv1.setTextColor(mContext.getResources().getColor(R.color.color33));
                tv1.setGravity(Gravity.CENTER_VERTICAL);
                // Each row shows only the entry's "time" field. optString gives an empty string
                // when the field is absent.
                tv1.setText(jo.optString("time"));
                layout.addView(tv1, params1);


                View tv2 = mLineViews[i];
                tv2.setBackgroundColor(mContext.getResources().getColor(R.color.colorCC));
                layout.addView(tv2, params2);

            }
        }

    }
}
