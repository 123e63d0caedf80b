/*
 * Multi-choice question. setData rebuilds a titled list of checkboxes from "items", and each box's
 * listener adds or removes its id and name in mSelectMap. Items that arrive checked are entered
 * once, directly, because the listener is attached after the initial state. Required questions get
 * the need-full suffix on the title. The map is live, so getSelectMap reflects the boxes at the
 * moment it is read.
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
 * 多选题：标题和一组复选框，由 "name"、"isRequired" 和 "items"(id、name、checked) 生成；
 * getSelectMap 返回选中项的 id 和 name。
 */
public class MultiSelectView extends FrameLayout {

	ViewGroup mGroupView;

	/** 选中项：id -> name */
	HashMap<Integer, String> mSelectMap = new HashMap<Integer, String>();

	public MultiSelectView(Context context) {
		super(context);
	}

	public MultiSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void initView(Context context) {
		// inflate attaches to this view, so the earlier removeAllViews is what keeps repeated
		// setData calls from stacking copies.
		mGroupView = (ViewGroup) inflate(context, R.layout.group_multi_select, this);
	}

	public void setData(Context context, JSONObject jsonObject) {
		// 每次都重新生成，选中项也一并清空
		removeAllViews();
		// Cleared before the null check, so setData(null) empties both the view and the selection.
		mSelectMap.clear();
		if (jsonObject == null) {
			return;
		}
		initView(context);
		String name = jsonObject.optString("name");
		boolean needFull = jsonObject.optBoolean("isRequired", false);
		name = needFull ? name + context.getResources().getString(R.string.text_need_full) : name;
		((TextView) mGroupView.findViewById(R.id.tv_name)).setText(name);
		JSONArray jsonArray = jsonObject.optJSONArray("items");
		// With no items the title still shows and the map stays empty.
		if (jsonArray == null || jsonArray.length() == 0) {
			return;
		}
		LinearLayout group = (LinearLayout) mGroupView.findViewById(R.id.group_select);
		group.removeAllViews();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.optJSONObject(i);
			// Array entries that are not JSON objects are skipped without a box.
			if (object == null) {
				continue;
			}
			// A missing id reads as 0. Two items with the same id share one key, so the map holds
			// a single name for them.
			final int id = object.optInt("id", 0);
			final String itemName = object.optString("name");
			CheckBox checkBox = (CheckBox) inflate(context, R.layout.group_checkbox, null);
			checkBox.setText(itemName);
			// 先设置选中状态再加监听，初始选中项在下面直接记入
			checkBox.setChecked(object.optBoolean("checked", false));
			if (checkBox.isChecked()) {
				mSelectMap.put(id, itemName);
			}
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						mSelectMap.put(id, itemName);
					} else {
						mSelectMap.remove(id);
					}
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// 10dp left and bottom margin between boxes.
			params.setMargins(Utils.dipToPixels(context, 10.0f), 0, 0, Utils.dipToPixels(context, 10.0f));
			group.addView(checkBox, params);
		}
	}

	/**
	 * @return 选中项的 id 和 name，没有选中时为空
	 */
	public HashMap<Integer, String> getSelectMap() {
		// The same map instance comes back on every call, so callers see later changes.
		return mSelectMap;
	}

}
