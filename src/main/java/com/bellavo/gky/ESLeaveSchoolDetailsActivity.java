/*
 * Shows one leaving procedure from the JSON passed in the "js" extra: its address as title and
 * value, the remark, a background image, an overall done or not-done image, and a list of child
 * steps with check marks. onCreate parses the extra and fills the views only when parsing
 * succeeded, so a malformed extra leaves the bare layout. The child list comes from an adapter
 * that builds its row TextViews in code and reuses them.
 */
package com.bellavo.gky;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.priledor.ListViewForScrollView;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ESLeaveSchoolDetailsActivity extends BaseActivity{
    JSONObject mJs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esleave_school_details);
        try {
            // A malformed extra throws, which is caught and logged; mJs then stays null and
            // initView is skipped.
            mJs = new JSONObject(getIntent().getStringExtra("js"));
        }catch (Exception e){
            e.printStackTrace();
        }
        if(mJs != null) {
            initView();
        }
    }

    private void initView(){
        setTitleText(mJs.optString("address"));
        ImageView vLeftImg = (ImageView) getNavibar().findViewById(R.id.vbackicon);
        vLeftImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_back));

        // Any status other than 1, including a missing one read as 0, shows the not-finished
        // image.
        if(mJs.optInt("status") != 1){
            findViewById(R.id.view_status).setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_weiwancheng));
        }else{
            findViewById(R.id.view_status).setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_wancheng));
        }

        final Drawable mIcoCheck  = getResources().getDrawable(R.drawable.icon_gou_per);
        final Drawable mIcoUnCheck  = getResources().getDrawable(R.drawable.icon_gou_nor);
        // Bounds are set here because setCompoundDrawables draws each drawable at the bounds it
        // already has; with the default empty bounds, the check marks would not show.
        mIcoCheck.setBounds(0, 0 , mIcoCheck.getMinimumWidth(), mIcoCheck.getMinimumHeight());
        mIcoUnCheck.setBounds(0, 0 , mIcoUnCheck.getMinimumWidth(), mIcoUnCheck.getMinimumHeight());
        TextView addressValue = (TextView) findViewById(R.id.tv_address_value);
        addressValue.setText(mJs.optString("address"));
        TextView attentionValue = (TextView) findViewById(R.id.tv_attention_value);
        attentionValue.setText(mJs.optString("remark"));

        ImageLoader.getInstance().displayImage(mJs.optString("bgimg"), (ImageView) findViewById(R.id.image_bg), ImageLoaderConfigs.displayImageOptionsBg);
        // childNode may be absent, and then the list shows zero rows.
        final JSONArray items = mJs.optJSONArray("childNode");
        ListViewForScrollView listview = (ListViewForScrollView) findViewById(R.id.listView);
        listview.setSelector(R.drawable.bg_white_gray_selector);
        listview.setAdapter(new ContentAdapter() {
            @Override
            public int getCount() {
                return items == null ? 0 : items.length();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View ret = convertView;
                TextView vTips;
                // A new row is a plain TextView with gray 14sp text and 5dp of vertical padding. A
                // recycled row is cast straight back to TextView, so rows must only ever be
                // created here.
                if(ret == null){
                    vTips = new TextView(ESLeaveSchoolDetailsActivity.this);
                    vTips.setTextColor(Color.parseColor("#cccccc"));
                    vTips.setTextSize(14);
                    vTips.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    int padding = Utils.dipToPixels(ESLeaveSchoolDetailsActivity.this, 5);
                    vTips.setPadding(0,padding,0,padding);
                    vTips.setCompoundDrawablePadding(10);
                    ret = vTips;
                }else{
                    vTips = (TextView) ret;
                }
                JSONObject js = items.optJSONObject(position);
                if(js != null){
                    vTips.setText(js.optString("childName"));
                    // childStatus 1 puts the checked icon at the right end of the text, and any
                    // other value puts the unchecked one; both Drawable instances are shared by
                    // every row.
                    if(js.optInt("childStatus") == 1){
                        vTips.setCompoundDrawables(null, null, mIcoCheck, null);
                    }else{
                        vTips.setCompoundDrawables(null, null, mIcoUnCheck, null);
                    }
                }
                return ret;
            }
        });
    }
}
