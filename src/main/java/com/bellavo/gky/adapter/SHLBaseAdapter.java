/*
 * Base adapter that adds one row-button listener to MBaseAdapter; subclasses forward their rows'
 * check, finish and edit events through it.
 */
package com.bellavo.gky.adapter;

import android.content.Context;
import android.view.View;

/**
 * 二手、失物、招聘列表的适配器基类：行内的勾选、完成、编辑按钮交给 mClickListener
 */
public abstract class SHLBaseAdapter<T> extends MBaseAdapter<T> {

	/**
	 * Null until setOnSHLClickListener is called.
	 */
	protected OnSHLClickListener mClickListener;

	public SHLBaseAdapter(Context context) {
		super(context);
	}

	public void setOnSHLClickListener(OnSHLClickListener listener) {
		mClickListener = listener;
	}

	public interface OnSHLClickListener {
		/** 编辑状态下勾选或取消勾选第 position 行 */
		public void onChecked(boolean isChecked, int position);

		/** 第 position 行的"完成"按钮 */
		public void onFinishClick(View view, int position);

		/** 第 position 行的"编辑"按钮 */
		public void onEditClick(View view, int position);
	}
}
