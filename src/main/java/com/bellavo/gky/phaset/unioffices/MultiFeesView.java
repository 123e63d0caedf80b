/*
 * Multi-choice fee block. setData clears the old views and the old selection, then builds one
 * checkbox per object in "moreCost", labelled with its name and cost. Each box's listener keeps
 * mSelectMap in step with it. The title always carries the need-full suffix. Callers read the live
 * map through getSelectMap after the user has finished ticking.
 */
package com.bellavo.gky.phaset.unioffices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.bellavo.gky.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 费用多选(moreCostType 为 2)：标题 "moreCostTitle"，"moreCost" 中每项(id、name、cost、checked)一个复选框；
 * getSelectMap 返回选中费用的 id 和金额。费用总是必选的。
 */
public class MultiFeesView extends FrameLayout {

	ViewGroup mGroupView;

	/** 选中的费用：id -> 金额 */
	HashMap<Integer, Double> mSelectMap = new HashMap<Integer, Double>();

	public MultiFeesView(Context context) {
		super(context);
	}

	public MultiFeesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiFeesView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void initView(Context context) {
		// The layout attaches to this view, which is why setData removes all views before calling
		// this.
		mGroupView = (ViewGroup) inflate(context, R.layout.group_multi_select, this);
	}

	public void setData(Context context, JSONObject jsonObject) {
		removeAllViews();
		// Cleared before the null check, so a reset with null also drops earlier selections.
		mSelectMap.clear();
		if (jsonObject == null) {
			return;
		}
		initView(context);
		((TextView) mGroupView.findViewById(R.id.tv_name)).setText(jsonObject.optString("moreCostTitle")
				+ context.getResources().getString(R.string.text_need_full));
		JSONArray jsonArray = jsonObject.optJSONArray("moreCost");
		// A missing or empty list leaves the title with no boxes and an empty map.
		if (jsonArray == null || jsonArray.length() == 0) {
			return;
		}
		LinearLayout group = (LinearLayout) mGroupView.findViewById(R.id.group_select);
		group.removeAllViews();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.optJSONObject(i);
			if (object == null) {
				continue;
			}
			// A missing id reads as 0 and a missing cost as 0.0. Items that share an id share one
			// map entry.
			final int id = object.optInt("id", 0);
			final double cost = object.optDouble("cost", 0);
			CheckBox checkBox = (CheckBox) inflate(context, R.layout.group_checkbox, null);
			checkBox.setText(String.format(context.getResources().getString(R.string.unioffices_fee_item),
					object.optString("name"), object.optString("cost")));
			// The checked state is set before the listener is attached, so the initial tick does
			// not reach the listener. It is recorded by hand just below.
			checkBox.setChecked(object.optBoolean("checked", false));
			if (checkBox.isChecked()) {
				mSelectMap.put(id, cost);
			}
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						mSelectMap.put(id, cost);
					} else {
						mSelectMap.remove(id);
					}
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Left and bottom margins of 10dp, converted to pixels for this screen.
			params.setMargins(Utils.dipToPixels(context, 10.0f), 0, 0, Utils.dipToPixels(context, 10.0f));
			group.addView(checkBox, params);
		}
	}

	/**
	 * @return 选中费用的 id 和金额，没有选中时为空
	 */
	public HashMap<Integer, Double> getSelectMap() {
		// Returns the live map, not a copy, so later ticks change what a caller already holds.
		return mSelectMap;
	}

}
