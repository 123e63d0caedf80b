/*
 * A dialog with a title, a replaceable content area and positive/negative buttons whose texts are
 * fixed in the constructor. Callers put their own view into the content area with setMContentView
 * and react to the buttons through OnCDClickListener. Once a listener is set, closing the dialog
 * is left to that listener.
 */
package com.bellavo.gky.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellavo.gky.R;

/**
 * 自定义对话框：标题、可替换的内容区和确定、取消两个按钮
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	private TextView mTvTitle;
	private FrameLayout mContentLayout;
	private Button mBtnPositive;
	private Button mBtnNegative;
	private OnCDClickListener mListener;

	/**
	 * 按钮点击监听
	 */
	public interface OnCDClickListener {
		void onPositiveClick(View v);

		void onNegativeClick(View v);
	}

	/**
	 * @param title        标题
	 * @param positiveText 确定按钮的文字
	 * @param negativeText 取消按钮的文字
	 */
	public CustomDialog(Context context, String title, String positiveText, String negativeText) {
		// The theme goes to the Dialog constructor, and the layout is set before the view lookups
		// so that findViewById finds the four views.
		super(context, R.style.custom_dialog);
		// 布局在构造时就设好，show() 之后也能替换内容区
		setContentView(R.layout.view_custom_dialog);
		mTvTitle = (TextView) findViewById(R.id.tv_dialog_title);
		mContentLayout = (FrameLayout) findViewById(R.id.fl_dialog_content);
		mBtnPositive = (Button) findViewById(R.id.btn_dialog_positive);
		mBtnNegative = (Button) findViewById(R.id.btn_dialog_negative);

		mTvTitle.setText(title);
		mBtnPositive.setText(positiveText);
		mBtnNegative.setText(negativeText);
		mBtnPositive.setOnClickListener(this);
		mBtnNegative.setOnClickListener(this);
	}

	public void setOnCDClickListener(OnCDClickListener listener) {
		mListener = listener;
	}

	/**
	 * 设置内容区的view
	 */
	public void setMContentView(View view) {
		// Clearing first keeps at most one content view, so calling this again replaces the old
		// view instead of stacking a second one.
		mContentLayout.removeAllViews();
		// The added view fills the content area's width and takes only the height it needs.
		mContentLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v) {
		// 没有设置监听时，两个按钮都只关闭对话框
		if (mListener == null) {
			dismiss();
			return;
		}
		// With a listener set, neither button dismisses the dialog. The listener must call dismiss
		// itself, and it can leave the dialog open, for example to keep the content view on
		// screen.
		if (v == mBtnPositive) {
			mListener.onPositiveClick(v);
		} else if (v == mBtnNegative) {
			mListener.onNegativeClick(v);
		}
	}
}
