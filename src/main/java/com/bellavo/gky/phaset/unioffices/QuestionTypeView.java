/*
 * Text question: setData inflates a title and an input prefilled with "result"; the title gets the
 * need-full suffix when the question is required. getValue reads the input back.
 */
package com.bellavo.gky.phaset.unioffices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellavo.gky.R;

import org.json.JSONObject;

/**
 * 指定类型的题目(questionType 不为 0 和 9)：标题和预填了 "result" 的输入框，getValue 返回输入框的内容。
 */
public class QuestionTypeView extends FrameLayout {

	ViewGroup mGroupView;

	public QuestionTypeView(Context context) {
		super(context);
	}

	public QuestionTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuestionTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void initView(Context context) {
		mGroupView = (ViewGroup) inflate(context, R.layout.group_questiontype_text, this);
	}

	public void setData(Context context, JSONObject jsonObject) {
		// inflate attaches to this view, so without this each setData call would add another copy
		// of the layout.
		removeAllViews();
		if (jsonObject == null) {
			return;
		}
		initView(context);
		String name = jsonObject.optString("name");
		boolean needFull = jsonObject.optBoolean("isRequired", false);
		// Example: name "Address" with isRequired true shows "Address" followed by the need-full
		// text; with isRequired false or missing it shows just "Address".
		name = needFull ? name + context.getResources().getString(R.string.text_need_full) : name;
		((TextView) mGroupView.findViewById(R.id.tv_name)).setText(name);
		((EditText) mGroupView.findViewById(R.id.edt_value)).setText(jsonObject.optString("result"));
	}

	/**
	 * @return 输入框的内容，还未 setData 时为空串
	 */
	public String getValue() {
		// mGroupView is null until setData has inflated once, so "" is returned instead of
		// failing.
		if (mGroupView == null) {
			return "";
		}
		return ((EditText) mGroupView.findViewById(R.id.edt_value)).getText().toString();
	}

}
