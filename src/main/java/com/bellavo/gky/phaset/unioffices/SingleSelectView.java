/*
 * Renders one single-choice question from a JSON object: a title, suffixed when "isRequired" is
 * true, and a RadioGroup with one RadioButton per object in "items". Each setData call discards
 * all children and inflates the layout again, so it can be called repeatedly with new data.
 * Callers read the answer afterwards with getCheckId, which gives the checked button id as text,
 * or getCheckText, which gives its label.
 */
package com.bellavo.gky.phaset.unioffices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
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

public class SingleSelectView extends FrameLayout {

	ViewGroup mGroupView;

	RadioGroup mRadioGroup;

	public SingleSelectView(Context context) {
		super(context);
	}

	public SingleSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SingleSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void initView(Context context) {
		// Because this view is passed as the root, inflate attaches the layout to it and returns
		// this view itself, so mGroupView and this are the same object.
		mGroupView = (ViewGroup) inflate(context, R.layout.group_single_select, this);
	}

	public void setData(Context context, JSONObject jsonObject) {
		removeAllViews();
		if (jsonObject == null) {
			return;
		}
		initView(context);
		String name = jsonObject.optString("name");
		boolean needFull = jsonObject.optBoolean("isRequired", false);
		name = needFull ? name + context.getResources().getString(R.string.text_need_full) : name;
		((TextView) mGroupView.findViewById(R.id.tv_name)).setText(name);
		JSONArray jsonArray = jsonObject.optJSONArray("items");
		if (jsonArray == null || jsonArray.length() == 0) {
			return;
		}
		((LinearLayout) mGroupView.findViewById(R.id.group_select)).removeAllViews();
		if (mRadioGroup != null){
			mRadioGroup.removeAllViews();
			mRadioGroup = null;
		}
		// A fresh group is built on each call. RadioGroup keeps at most one button checked, so if
		// several items say "checked", the last one added stays checked.
		mRadioGroup = new RadioGroup(context);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.optJSONObject(i);
			if (object != null) {
				RadioButton radioButton = (RadioButton) inflate(context, R.layout.group_radiobutton, null);
				// The item "id" becomes the view id, with 0 as the default, and it is what
				// getCheckId later reports.
				radioButton.setId(object.optInt("id", 0));
				radioButton.setText(object.optString("name"));
				radioButton.setChecked(object.optBoolean("checked",false));
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(Utils.dipToPixels(context, 10.0f), 0, 0, Utils.dipToPixels(context, 10.0f));
				radioButton.setLayoutParams(params);
				mRadioGroup.addView(radioButton);
			}
		}
		((LinearLayout) mGroupView.findViewById(R.id.group_select)).addView(mRadioGroup);
	}

	public String getCheckId(){
		if (mRadioGroup == null) {
			return "";
		}
		// With no button checked, RadioGroup reports -1, so the result is "-1" rather than an
		// empty string.
		return mRadioGroup.getCheckedRadioButtonId() + "";
	}

	public String getCheckText(){
		if (mRadioGroup == null) {
			return "";
		}
		RadioButton radioButton = (RadioButton) findViewById(mRadioGroup.getCheckedRadioButtonId());
		if (radioButton == null) {
			return "";
		}
		return radioButton.getText().toString();
	}

}
