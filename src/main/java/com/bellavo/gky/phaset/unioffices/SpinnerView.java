/*
 * Shows a labelled drop-down built from a JSON object: a title with the required suffix, a Spinner
 * backed by SpinnerAdapterView over "items", and a text field that mirrors the choice. The
 * selection listener writes the chosen item's "id" and "name" into mSelectId and mSelectName,
 * which getSelectId and getSelectName return. setData rebuilds everything on each call and finally
 * preselects the first item flagged "checked", or else the first item.
 */
package com.bellavo.gky.phaset.unioffices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpinnerView extends FrameLayout {

	ViewGroup mGroupView;

	Spinner mSpinner;

	/**
	 * Kept as a field because the selection listener looks items up in it by position.
	 */
	JSONArray mDataList;

	String mSelectId;

	String mSelectName;

	public SpinnerView(Context context) {
		super(context);
	}

	public SpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void initView(Context context) {
		mGroupView = (ViewGroup) inflate(context, R.layout.group_transact_spinnerview, this);
		mSpinner = (Spinner)mGroupView.findViewById(R.id.spinner);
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
		mDataList = jsonObject.optJSONArray("items");
		if (mDataList == null || mDataList.length() == 0) {
			return;
		}

		mSpinner.setAdapter(new SpinnerAdapterView(context, mDataList));
		// A tap anywhere on the wrapper opens the spinner's drop-down.
		mGroupView.findViewById(R.id.group_spinner).setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSpinner.performClick();
			}
		});
		mSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A later setData call can replace mDataList, even with null, so the listener
				// checks it again before indexing.
				if (mDataList == null || mDataList.length() == 0) {
					return;
				}
				JSONObject object = mDataList.optJSONObject(position);
				if (object != null) {
					mSelectId = object.optString("id");
					mSelectName = object.optString("name");
					((TextView) mGroupView.findViewById(R.id.tv_select)).setText(object.optString("name"));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Example: items [a, b(checked), c(checked)] give checkIndex 1, because the loop stops at
		// the first flag; with no flag at all, index 0 is used.
		int checkIndex = 0;
		for (int i = 0; i < mDataList.length(); i++) {
			JSONObject object = mDataList.optJSONObject(i);
			if (object != null && object.optBoolean("checked", false)){
				checkIndex = i;
				break;
			}
		}
		mSpinner.setSelection(checkIndex, true);
	}

	public String getSelectId(){
		// Stays null until the listener has handled a selection, and setData does not clear it.
		return mSelectId;
	}

	public String getSelectName(){
		return mSelectName;
	}

}
