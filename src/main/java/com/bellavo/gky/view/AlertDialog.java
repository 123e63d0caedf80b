/*
 * A modal confirm dialog built on a fixed layout. The constructor looks up the title, message and
 * two button views once, and the setters later change only their text or visibility. Both buttons
 * share one onClick, which always closes the dialog and then tells the listener, if one is set,
 * whether confirm or cancel was pressed.
 */
package com.bellavo.gky.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bellavo.gky.R;

/**
 * 提示对话框：标题（可不设）、内容、确定和取消按钮。
 * 点击任一按钮先关闭对话框，再回调监听。
 */
public class AlertDialog extends Dialog implements View.OnClickListener {

	/**
	 * 按钮点击监听
	 */
	public interface onClickListener {
		/** 点击确定 */
		void confirmClick(AlertDialog dialog);

		/** 点击取消 */
		void cancelClick(AlertDialog dialog);
	}

	private TextView mTitleView;
	private TextView mMessageView;
	private TextView mConfirmView;
	private TextView mCancelView;
	private onClickListener mListener;

	public AlertDialog(Context context) {
		// The theme goes to the Dialog constructor, and setContentView must run before the
		// findViewById calls below, or they return null.
		super(context, R.style.no_title_dialog);
		setContentView(R.layout.dialog_alert);
		// 必须点按钮关闭
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		mTitleView = (TextView) findViewById(R.id.tv_alert_title);
		mMessageView = (TextView) findViewById(R.id.tv_alert_message);
		mConfirmView = (TextView) findViewById(R.id.btn_alert_confirm);
		mCancelView = (TextView) findViewById(R.id.btn_alert_cancel);
		mConfirmView.setOnClickListener(this);
		mCancelView.setOnClickListener(this);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
		// A null or empty title sets the view to GONE, so it takes no space and the dialog shows
		// only the message.
		mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	public void setMessage(String message) {
		mMessageView.setText(message);
	}

	/**
	 * 确定按钮文字
	 */
	public void setConfimStr(String text) {
		mConfirmView.setText(text);
	}

	/**
	 * 取消按钮文字
	 */
	public void setCancelStr(String text) {
		mCancelView.setText(text);
	}

	/**
	 * 是否显示取消按钮
	 */
	public void setBtnNoVisVisible(boolean visible) {
		// The divider view is hidden together with the cancel button, so a lone confirm button has
		// no separator beside it.
		mCancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
		findViewById(R.id.view_alert_divider).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setListener(onClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Dismiss runs first and even with no listener, so every press of either button closes the
		// dialog before any callback runs.
		dismiss();
		if (mListener == null) {
			return;
		}
		// Only the two buttons are wired to this handler, so any view other than the confirm view
		// is treated as cancel.
		if (v == mConfirmView) {
			mListener.confirmClick(this);
		} else {
			mListener.cancelClick(this);
		}
	}
}
