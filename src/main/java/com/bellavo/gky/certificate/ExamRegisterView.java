/*
 * Form row view for one exam-registration field. setData clears the view and, for a non-null field
 * object, inflates the row layout and shows the field name, appending a required marker when
 * "isRequired" is true. setIsEditable then toggles six input boxes in that layout.
 */
package com.bellavo.gky.certificate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.util.Utils;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考试报名信息填写view
 */
public class ExamRegisterView extends FrameLayout{
	/**
	 * Set only by initView, which runs from setData with a non-null object; setIsEditable reads
	 * it, so setData must come first.
	 */
	ViewGroup mGroupView;
	RadioGroup mRadioGroup;
	
	public ExamRegisterView(Context context) {
		super(context);
	}

	public ExamRegisterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExamRegisterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void initView(Context context){
		mGroupView = (ViewGroup)View.inflate(context, R.layout.group_exam_register, this);
	}
	
	public void setData(Context context, JSONObject object){
		// Clearing first means repeated calls replace the row instead of stacking layouts, and a
		// null object leaves the view empty.
		this.removeAllViews();
		if(object == null){
			return;
		}
		
		initView(context);
		String name = object.optString("name");
		// A missing "isRequired" counts as not required.
		boolean isNeed = object.optBoolean("isRequired", false);
		if(isNeed){
			name += context.getResources().getString(R.string.text_need_full);
		}
		TextView textView = (TextView)mGroupView.findViewById(R.id.tv_name);
		textView.setText(name);
		
		JSONArray items = object.optJSONArray("items");
		if(items != null && items.length() == 0){
		}
		
		
	}
	
	/**
	 * 设置内容是否可以编辑
	 */
	public void setIsEditable(boolean isEdit){
		Utils.setEditTextable((EditText)mGroupView.findViewById(R.id.et_register_name), isEdit);
		Utils.setEditTextable((EditText)mGroupView.findViewById(R.id.et_register_sex), isEdit);
		Utils.setEditTextable((EditText)mGroupView.findViewById(R.id.et_register_vertification), isEdit);
		
		Utils.setEditTextable((EditText)mGroupView.findViewById(R.id.et_register_school_num), isEdit);
		Utils.setEditTextable((EditText)mGroupView.findViewById(R.id.et_register_profession), isEdit);
		Utils.setEditTextable((EditText)mGroupView.findViewById(R.id.et_register_class), isEdit);
		
	}
}
