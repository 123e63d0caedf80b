/*
 * A non-cancellable privacy prompt whose agree and disagree views share one click handler,
 * switched on view id. Agree closes the dialog and then calls onConfirm. Disagree only calls
 * onDisagree, so the dialog stays on screen until the listener dismisses it or closes the screen.
 */
package com.bellavo.gky.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.bellavo.gky.R;

/**
 * 隐私政策弹框：同意后关闭；不同意时弹框保留，由调用者决定后面的操作
 */
public class PrivacyDialog extends Dialog implements View.OnClickListener {

	private OnConfirmListener mListener;

	public interface OnConfirmListener {
		/** 同意 */
		void onConfirm();

		/** 不同意 */
		void onDisagree();
	}

	public PrivacyDialog(Context context) {
		super(context, R.style.no_title_dialog);
		setContentView(R.layout.dialog_privacy);
		// 必须选择同意或不同意
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		findViewById(R.id.tv_privacy_agree).setOnClickListener(this);
		findViewById(R.id.tv_privacy_disagree).setOnClickListener(this);
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_privacy_agree:
			// Dismissing before the callback means onConfirm runs with the dialog already closed.
			// This also happens when no listener is set.
			dismiss();
			if (mListener != null) {
				mListener.onConfirm();
			}
			break;
		case R.id.tv_privacy_disagree:
			// With no listener, pressing disagree does nothing at all, and the dialog cannot be
			// left by back or outside touch.
			if (mListener != null) {
				mListener.onDisagree();
			}
			break;
		default:
			break;
		}
	}
}
