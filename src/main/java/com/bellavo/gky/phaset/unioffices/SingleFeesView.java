/*
 * Single-choice fee block. setData builds a RadioGroup with one button per object in "moreCost"
 * and uses each fee's id as the button's view id. getCheckId returns that view id as text, and
 * getCheckCost searches mFeesList for the same id to return its cost. Both readers return their
 * empty values until setData has built a group.
 */
package com.bellavo.gky.phaset.unioffices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.util.Utils;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 费用单选(moreCostType 为 1)：标题 "moreCostTitle"，"moreCost" 中每项(id、name、cost、checked)一个单选按钮。
 * 费用总是必选的。
 */
public class SingleFeesView extends FrameLayout {

	ViewGroup mGroupView;

	RadioGroup mRadioGroup;

	JSONArray mFeesList;

	public SingleFeesView(Context context) {
		super(context);
	}

	public SingleFeesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SingleFeesView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void initView(Context context) {
		mGroupView = (ViewGroup) inflate(context, R.layout.group_single_select, this);
	}

	public void setData(Context context, JSONObject jsonObject) {
		removeAllViews();
		// Both are reset before the null check, so after setData(null) the getters report no
		// selection.
		mRadioGroup = null;
		mFeesList = null;
		if (jsonObject == null) {
			return;
		}
		initView(context);
		((TextView) mGroupView.findViewById(R.id.tv_name)).setText(jsonObject.optString("moreCostTitle")
				+ context.getResources().getString(R.string.text_need_full));
		mFeesList = jsonObject.optJSONArray("moreCost");
		// With an empty list the title shows but mRadioGroup stays null, so getCheckId returns ""
		// and getCheckCost returns 0.
		if (mFeesList == null || mFeesList.length() == 0) {
			return;
		}
		((LinearLayout) mGroupView.findViewById(R.id.group_select)).removeAllViews();
		mRadioGroup = new RadioGroup(context);
		for (int i = 0; i < mFeesList.length(); i++) {
			JSONObject object = mFeesList.optJSONObject(i);
			if (object != null) {
				RadioButton radioButton = (RadioButton) inflate(context, R.layout.group_radiobutton, null);
				// 费用项的 id 作为按钮的 view id，getCheckId 返回它
				radioButton.setId(object.optInt("id", 0));
				radioButton.setText(String.format(context.getResources().getString(R.string.unioffices_fee_item),
						object.optString("name"), object.optString("cost")));
				// RadioGroup.addView records a button that is already checked, so the item marked
				// checked starts selected. If several are marked, the last one added stays
				// checked.
				radioButton.setChecked(object.optBoolean("checked", false));
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(Utils.dipToPixels(context, 10.0f), 0, 0, Utils.dipToPixels(context, 10.0f));
				radioButton.setLayoutParams(params);
				mRadioGroup.addView(radioButton);
			}
		}
		((LinearLayout) mGroupView.findViewById(R.id.group_select)).addView(mRadioGroup);
	}

	/**
	 * @return 选中费用的 id，没有选中时为 "-1"，没有费用项时为空串
	 */
	public String getCheckId() {
		if (mRadioGroup == null) {
			return "";
		}
		// Example: with the button for fee id 7 checked this gives "7"; with no button checked it
		// gives "-1".
		return mRadioGroup.getCheckedRadioButtonId() + "";
	}

	/**
	 * @return 选中费用的金额，没有选中时为 0
	 */
	public double getCheckCost() {
		if (mRadioGroup == null || mFeesList == null) {
			return 0;
		}
		// Nothing checked gives -1. That matches no fee unless one has id -1, so 0 is returned.
		int checkId = mRadioGroup.getCheckedRadioButtonId();
		for (int i = 0; i < mFeesList.length(); i++) {
			JSONObject object = mFeesList.optJSONObject(i);
			// The first item with a matching id wins.
			if (object != null && object.optInt("id", 0) == checkId) {
				return object.optDouble("cost", 0);
			}
		}
		return 0;
	}

}
