/*
 * Builds the bottom action area of a transaction screen from status codes. The four-argument
 * setData picks its content from "commonStatus" in the JSON object and, when that is 2, from
 * auditStatus: greyed disabled labels for states with no action, red buttons for actions. Every
 * button reports its action through OnBtnListener with one of the Trs_ type constants. The
 * listener field is read at click time, so setBtnListener may be called before or after setData,
 * and a null listener makes clicks do nothing.
 */
package com.bellavo.gky.phaset.unioffices;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactBottomBtnView extends FrameLayout {

	public static final int Trs_Commit = 0;

	public static final int Trs_Cancle = 1;

	public static final int Trs_Pay = 2;

	public static final int Trs_Redo = 3;

	/**
	 * Container inflated by initView and then added to this view; all labels and buttons are
	 * stacked into it.
	 */
	LinearLayout mGroupView;

	OnBtnListener mOnBtnListener;

	public TransactBottomBtnView(Context context) {
		super(context);
	}

	public TransactBottomBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransactBottomBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void initView(Context context){
		// Inflated without a root, so the returned view is the layout itself and must be added by
		// hand in the next step.
		mGroupView = (LinearLayout) inflate(context, R.layout.group_transact_bottom_btn, null);

		this.addView(mGroupView);
	}

	/**
	 * Resets this view to an empty container; with a null object the container is not even
	 * created.
	 */
	public void setData(Context context, JSONObject jsonObject) {
		removeAllViews();
		if (jsonObject == null) {
			return;
		}
		initView(context);
		JSONArray jsonArray = jsonObject.optJSONArray("items");
		if (jsonArray == null || jsonArray.length() == 0) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			final JSONObject object = jsonArray.optJSONObject(i);
			if (object == null) {
				continue;
			}
		}
	}

	/**
	 * Precondition: object must not be null, since optInt is called on it directly. Each call
	 * clears and re-inflates the container before adding views.
	 */
	public void setData(Context context, int auditStatus, JSONObject object, boolean needManager) {
		removeAllViews();
		initView(context);
		// One LayoutParams object serves the first view added in a branch; its height comes from
		// Utils.dipToPixels(context, 35).
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(context, 35.0f));

		// A missing "commonStatus" is treated as 1; values other than 1, 2 and 3 leave the
		// container empty.
		switch (object.optInt("commonStatus", 1)){
			case 1:
				TextView textView = new TextView(context);
				textView.setText(R.string.unioffices_commonStatus_1);
				textView.setGravity(Gravity.CENTER);
				textView.setEnabled(false);
				textView.setTextColor(Color.parseColor("#ffffff"));
				textView.setBackgroundResource(R.drawable.bg_transact_btn_n);
				textView.setTextSize(16);

				params.topMargin = Utils.dipToPixels(context, 15.0f);
				params.bottomMargin = Utils.dipToPixels(context, 15.0f);
				mGroupView.addView(textView, params);
				break;
			case 2:
				// Only auditStatus values 0, 1, 101, 5, 3 and 2 add views; any other value leaves
				// the container empty.
				switch (auditStatus) {
					// Adds a disabled label followed by a cancel button.
					case 0:{
						textView = new TextView(context);
						textView.setText(R.string.unioffices_auditStatus_4);
						textView.setGravity(Gravity.CENTER);
						textView.setEnabled(false);
						textView.setTextColor(Color.parseColor("#ffffff"));
						textView.setBackgroundResource(R.drawable.bg_transact_btn_n);
						textView.setTextSize(16);

						params.topMargin = Utils.dipToPixels(context, 15.0f);
						params.bottomMargin = Utils.dipToPixels(context, 15.0f);
						mGroupView.addView(textView, params);
						addCancleBtn(context);
						break;
					}
					case 1:
					case 101:
					{
						// Code 1 shows a disabled label above the action button, while 101 shows
						// only the button.
						if (auditStatus == 1) {
							textView = new TextView(context);
							textView.setText(R.string.unioffices_auditStatus_1);
							textView.setGravity(Gravity.CENTER);
							textView.setEnabled(false);
							textView.setTextColor(Color.parseColor("#ffffff"));
							textView.setBackgroundResource(R.drawable.bg_transact_btn_n);
							textView.setTextSize(16);

							params.topMargin = Utils.dipToPixels(context, 15.0f);
							params.bottomMargin = Utils.dipToPixels(context, 15.0f);
							mGroupView.addView(textView, params);
						}
						// New params are needed because the earlier ones may already be attached
						// to the label, and sharing one LayoutParams object between two views
						// would make margin changes affect both.
						params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(context, 35.0f));
						textView = new TextView(context);
						// Example: auditStatus 1 shows the auditStatus_2 text, and clicking sends
						// Trs_Redo. 101 shows the auditStatus_0 text, gets a top margin from
						// dipToPixels(10) instead of none, and sends Trs_Commit.
						textView.setText(auditStatus != 101 ? R.string.unioffices_auditStatus_2 : R.string.unioffices_auditStatus_0);
						// needManager only replaces the wording; the click still sends the same
						// type.
						if (needManager) {
							textView.setText(R.string.please_connective_manager);
						}
						textView.setGravity(Gravity.CENTER);
						textView.setEnabled(true);
						textView.setTextColor(Color.parseColor("#ffffff"));
						textView.setBackgroundResource(R.drawable.btn_red_button_selector);
						textView.setTextSize(16);

						params.bottomMargin = Utils.dipToPixels(context, 15.0f);
						if (auditStatus == 101) {
							params.topMargin = Utils.dipToPixels(context, 10.0f);
						}
						mGroupView.addView(textView, params);
						textView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mOnBtnListener != null) {
									if (auditStatus == 101) {
										mOnBtnListener.onClick(Trs_Commit, v);
									}else{
										mOnBtnListener.onClick(Trs_Redo, v);
									}
								}
							}
						});
						break;
					}
					// An active button that sends Trs_Commit; needManager again changes only its
					// text.
					case 5:
						textView = new TextView(context);
						textView.setText(R.string.unioffices_auditStatus_0);
						if (needManager) {
							textView.setText(R.string.please_connective_manager);
						}
						textView.setGravity(Gravity.CENTER);
						textView.setTextColor(Color.parseColor("#ffffff"));
						textView.setBackgroundResource(R.drawable.btn_red_button_selector);
						textView.setTextSize(16);

						params.topMargin = Utils.dipToPixels(context, 15.0f);
						params.bottomMargin = Utils.dipToPixels(context, 15.0f);
						mGroupView.addView(textView, params);
						textView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mOnBtnListener != null) {
									mOnBtnListener.onClick(Trs_Commit, v);
								}
							}
						});
						break;
					// Adds a disabled label only, with no action.
					case 3:
						textView = new TextView(context);
						textView.setText(R.string.unioffices_auditStatus_6);
						textView.setGravity(Gravity.CENTER);
						textView.setEnabled(false);
						textView.setTextColor(Color.parseColor("#ffffff"));
						textView.setBackgroundResource(R.drawable.bg_transact_btn_n);
						textView.setTextSize(16);

						params.topMargin = Utils.dipToPixels(context, 15.0f);
						params.bottomMargin = Utils.dipToPixels(context, 15.0f);
						mGroupView.addView(textView, params);
						break;
					case 2:
						textView = new TextView(context);
						// The "cost" field fills the placeholder of the auditStatus_3 format
						// string; if the field is missing, optString yields an empty string.
						textView.setText(String.format(context.getResources().getString(R.string.unioffices_auditStatus_3), object.optString("cost")));
						textView.setGravity(Gravity.CENTER);
						textView.setTextColor(Color.parseColor("#ffffff"));
						textView.setBackgroundResource(R.drawable.btn_red_button_selector);
						textView.setTextSize(16);

						params.topMargin = Utils.dipToPixels(context, 15.0f);
						params.bottomMargin = Utils.dipToPixels(context, 15.0f);
						mGroupView.addView(textView, params);
						textView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mOnBtnListener != null) {
									mOnBtnListener.onClick(Trs_Pay, v);
								}
							}
						});
						// The cancel button goes below the pay button.
						addCancleBtn(context);
						break;
				}
				break;
			case 3:
				textView = new TextView(context);
				textView.setText(R.string.unioffices_commonStatus_3);
				textView.setGravity(Gravity.CENTER);
				textView.setEnabled(false);
				textView.setTextColor(Color.parseColor("#ffffff"));
				textView.setBackgroundResource(R.drawable.bg_transact_btn_n);
				textView.setTextSize(16);

				params.topMargin = Utils.dipToPixels(context, 15.0f);
				params.bottomMargin = Utils.dipToPixels(context, 15.0f);
				mGroupView.addView(textView, params);
				break;
		}
	}

	/**
	 * Adds an active button that sends Trs_Cancle. It sets only a bottom margin, so it sits
	 * directly under the view added before it, whose own bottom margin provides the gap.
	 */
	private void addCancleBtn(Context context){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(context, 35.0f));
		TextView textView = new TextView(context);
		textView.setText(R.string.unioffices_auditStatus_5);
		textView.setGravity(Gravity.CENTER);
		textView.setEnabled(true);
		textView.setTextColor(Color.parseColor("#ffffff"));
		textView.setBackgroundResource(R.drawable.btn_red_button_selector);
		textView.setTextSize(16);

		params.bottomMargin = Utils.dipToPixels(context, 15.0f);
		mGroupView.addView(textView, params);
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnBtnListener != null) {
					mOnBtnListener.onClick(Trs_Cancle, v);
				}
			}
		});
	}

	public interface OnBtnListener {
		/**
		 * 点击
		 * @param type 0 - 提交 1 - 取消 2 - 支付 3 - 重办
		 */
		void onClick(int type, final View view);
	}

	/**
	 * Replaces any earlier listener; passing null turns clicks off.
	 */
	public void setBtnListener(OnBtnListener listener) {
		mOnBtnListener = listener;
	}
}
