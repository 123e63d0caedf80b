/*
 * Shows a titled text input built from a JSON object: the title with the required suffix, and an
 * EditText prefilled from "result" and limited by a MaxTextLengthFilter given 800 and a message
 * resource. The three-argument setData does the same and, when isSmall is true, shrinks the field
 * and cuts input to 20 characters. getText reads the current input back, and each setData call
 * discards and re-inflates the layout.
 */
package com.bellavo.gky.phaset.unioffices;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.phaset_unlinkage.MaxTextLengthFilter;

import org.json.JSONObject;

public class TransactEdtTextView extends FrameLayout {
	
	/**
	 * Set by initView and used for the filter, the layout sizes and the toast.
	 */
	Context mContext;
	
	ViewGroup mGroupView;
	
	public TransactEdtTextView(Context context) {
		super(context);
	}

	public TransactEdtTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransactEdtTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void initView(Context context){
		mContext = context;
		// Passing this view as the root attaches the layout and returns this view, so mGroupView
		// refers to this view.
		mGroupView = (ViewGroup) inflate(context, R.layout.group_transact_text, this);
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
		((TextView)mGroupView.findViewById(R.id.tv_name)).setText(name);
		((EditText)mGroupView.findViewById(R.id.edt_transact)).setText(jsonObject.optString("result"));
		((EditText)mGroupView.findViewById(R.id.edt_transact)).setFilters( new InputFilter[]{new MaxTextLengthFilter(mContext, R.string.text_not_exceed_word,800)});
	}

	public void setData(Context context, JSONObject jsonObject, boolean isSmall) {
		removeAllViews();
		if (jsonObject == null) {
			return;
		}
		initView(context);
		String name = jsonObject.optString("name");
		boolean needFull = jsonObject.optBoolean("isRequired", false);
		name = needFull ? name + context.getResources().getString(R.string.text_need_full) : name;
		((TextView)mGroupView.findViewById(R.id.tv_name)).setText(name);
		((EditText)mGroupView.findViewById(R.id.edt_transact)).setText(jsonObject.optString("result"));
		((EditText)mGroupView.findViewById(R.id.edt_transact)).setFilters( new InputFilter[]{new MaxTextLengthFilter(mContext, R.string.text_not_exceed_word,800)});
		// The small field replaces the layout params from the XML with a height from
		// dipToPixels(30) and left, right and bottom margins from dipToPixels(10).
		if (isSmall) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = Utils.dipToPixels(mContext, 10.0f);
			params.rightMargin = Utils.dipToPixels(mContext, 10.0f);
			params.bottomMargin = Utils.dipToPixels(mContext, 10.0f);
			params.height = Utils.dipToPixels(mContext, 30.0f);
			EditText editText = (EditText)mGroupView.findViewById(R.id.edt_transact);
			editText.setLayoutParams(params);
			// The watcher goes on the freshly inflated EditText, so repeated setData calls do not
			// stack watchers on one field.
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Example: pasting 25 characters gives length 25, so a toast shows, the text
					// is cut to its first 20 characters and the cursor is placed at 20. The
					// setText call fires this method again with length 20, which does nothing, so
					// there is no loop.
					if (s.toString().length() > 20) {
						Toast.makeText(mContext, R.string.refuseInput, Toast.LENGTH_SHORT).show();
						editText.setText(s.toString().substring(0, 20));
						editText.setSelection(20);
					} 
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}
	}

	public String getText(){
		// mGroupView stays null until setData inflates the layout, so before then this returns an
		// empty string.
		if (mGroupView == null) {
			return "";
		}
		return ((EditText)mGroupView.findViewById(R.id.edt_transact)).getText().toString();
	}

}
