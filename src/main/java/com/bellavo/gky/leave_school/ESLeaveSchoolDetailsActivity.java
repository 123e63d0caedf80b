/*
 * Shows the details of one leave-school procedure, passed from the list as a JSON string under
 * "js": title, status image, address, remark, background image and a list of its childNode entries
 * with check icons. When "charge" equals 1, unfinished entries with a positive cost are summed and
 * an extra last row shows that total. isCharge is set in initView before the adapter is attached,
 * and getListViewCount uses it to add that extra row.
 */
package com.bellavo.gky.leave_school;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.model.ImageLoadHelper;
import com.util.ContentAdapter;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 详情
 */
public class ESLeaveSchoolDetailsActivity extends BaseActivity {
    JSONObject mJs; //列表传入的办理项数据
    /**
     * Set once in initView, then read by getListViewCount and by the adapter.
     */
    boolean isCharge = false; //是否有总欠费

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esleave_school_details);

        try {
            // If the extra is missing or is not valid JSON, the exception is printed, mJs stays
            // null and initView is skipped, so the layout is never filled.
            mJs = new JSONObject(getIntent().getStringExtra("js"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mJs != null){
            initView();
        }
    }

    /**
     * With charge on, one extra row is added for the total: three child entries give four rows,
     * and index 3 is the total row.
     */
    private int getListViewCount(JSONArray items) {
        if (items == null) {
            return 0;
        } else {
            if (isCharge) {
                return items.length() + 1;
            } else {
                return items.length();
            }
        }
    }

    private void initView(){
        final JSONArray items;
        setTitleText(mJs.optString("proceduresName"));
        ((ImageView)getNavibar().findViewById(R.id.vbackicon)).setImageDrawable(getResources().getDrawable(R.drawable.ico_back));
        // A missing "status" counts as unfinished.
        if (mJs.optBoolean("status",false) == false){
            findViewById(R.id.view_status).setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_weiwancheng));
        }else {
            findViewById(R.id.view_status).setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_wancheng));
        }
        final double totalCharge;
        double charge = 0;
        final Drawable mIcoCheck = getResources().getDrawable(R.drawable.icon_gou_per);
        final Drawable mIcoUnCheck = getResources().getDrawable(R.drawable.icon_gou_nor);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set once
        // here to the minimum size; without them the check icons would draw at zero size.
        mIcoCheck.setBounds(0, 0, mIcoCheck.getMinimumWidth(), mIcoCheck.getMinimumHeight());
        mIcoUnCheck.setBounds(0, 0, mIcoUnCheck.getMinimumWidth(), mIcoUnCheck.getMinimumHeight());

        ((TextView)findViewById(R.id.tv_address_value)).setText(mJs.optString("address"));
        ((TextView)findViewById(R.id.tv_attention_value)).setText(mJs.optString("remark"));
        ImageLoadHelper.loadImage(getBaseContext(), (ImageView)findViewById(R.id.image_bg), mJs.optString("bgimg"), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);

        //是否有欠费
        isCharge = mJs.has("charge") && Integer.parseInt(mJs.optString("charge")) == 1;
        items = mJs.optJSONArray("childNode");
        if (isCharge && items != null) {
            // Only entries with childStatus 0 and a cost above zero count toward the total. Costs
            // of 12.5 and 7.5 on unfinished entries and 30 on a finished one sum to 20.
            for (int i = 0; i < items.length(); i++) {
                JSONObject obj;
                if ((obj = items.optJSONObject(i)) != null) {
                    if (obj.optInt("childStatus") == 0){
                        if (obj.has("cost") && obj.optDouble("cost") > 0) {
                            charge += obj.optDouble("cost");
                        }
                    }
                }
            }
        }

        ListView listView = (ListView)findViewById(R.id.listView);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.bg_white_gray_selector);
        // Copied into a final local because charge is changed in the loop, and the anonymous
        // adapter can only capture effectively final values.
        totalCharge = charge;
        listView.setAdapter(new ContentAdapter() {
            @Override
            public int getCount() {

                return getListViewCount(items);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tvName = null;
                if (convertView == null){
                    // New rows are plain TextViews built in code, starting gray with 5 dp of
                    // vertical padding.
                    convertView = tvName = new TextView(ESLeaveSchoolDetailsActivity.this);
                    tvName.setTextColor(Color.parseColor("#cccccc"));
                    tvName.setTextSize(14.0f);
                    tvName.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    int padding = Utils.dipToPixels(ESLeaveSchoolDetailsActivity.this, 5.0f);
                    tvName.setPadding(0, padding, 0, padding);
                    tvName.setCompoundDrawablePadding(10);
                }else{
                    tvName = (TextView)convertView;
                }

                JSONObject json = null;
                // For the total row, position equals items.length(), so optJSONObject returns
                // null; the second test lets that row through, while a null entry at any other
                // position is skipped.
                if ((json = items.optJSONObject(position)) != null || isCharge && position == getListViewCount(items) - 1){
                    if (isCharge) {
                        if (position == getListViewCount(items) - 1) {
                            tvName.setTextColor(Color.parseColor("#DD504F"));
                            tvName.setText(String.format(getString(R.string.leave_school_total_charge), "总欠费",
                                    Utils.round(totalCharge, 2, 4)));
                        } else {
                            // The color is reset to gray because a reused view may have been the
                            // red total row.
                            tvName.setTextColor(Color.parseColor("#cccccc"));
                            if (json.has("cost") && json.optDouble("cost") > 0) {
                                tvName.setText(String.format(getString(R.string.leave_school_charge2), json.optString("childName"),
                                        Utils.round(json.optDouble("cost"), 2, 4)));
                            } else {
                                tvName.setText(String.format(getString(R.string.leave_school_charge), json.optString("childName")));
                            }
                        }
                    } else {
                        tvName.setText(String.format(getString(R.string.leave_school_project), json.optString("childName")));
                    }

                    // The total row has no icon; other rows show a checked icon for childStatus 1
                    // and an unchecked one otherwise.
                    if (isCharge && position == getListViewCount(items) - 1) {
                        tvName.setCompoundDrawables(null, null, null, null);
                    } else {
                        if (json.optInt("childStatus") == 1) {
                            tvName.setCompoundDrawables(null, null, mIcoCheck, null);
                        } else {
                            tvName.setCompoundDrawables(null, null, mIcoUnCheck, null);
                        }
                    }
                }
                return convertView;
            }
        });

    }
}
