/*
 * Shows the "opinion" text of an audit record in an inflated block. Each setData call rebuilds the
 * block from scratch, and setData(null) removes it so nothing is shown.
 */
package com.bellavo.gky.phaset.unioffices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellavo.gky.R;

import org.json.JSONObject;

/**
 * 审核意见：审核未通过(auditStatus 1)和重新办理(101)时显示 "opinion"。
 */
public class OpinionView extends FrameLayout {

	ViewGroup mGroupView;

	public OpinionView(Context context) {
		super(context);
	}

	public OpinionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OpinionView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void initView(Context context) {
		mGroupView = (ViewGroup) inflate(context, R.layout.group_transact_opinion, this);
	}

	public void setData(Context context, JSONObject jsonObject) {
		// The layout is inflated into this view. Without this removal, each call would stack
		// another copy.
		removeAllViews();
		if (jsonObject == null) {
			return;
		}
		initView(context);
		((TextView) mGroupView.findViewById(R.id.tv_opinion)).setText(jsonObject.optString("opinion"));
	}

}
