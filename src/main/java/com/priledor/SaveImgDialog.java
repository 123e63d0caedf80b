/*
 * Extends Dialog as a bottom menu with a save item and a cancel item, and reports only the save
 * choice to a listener as ITEM_SAVE.
 */
package com.priledor;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bellavo.gky.R;

/**
 * 长按图片弹出的底部菜单：保存图片 / 取消
 */
public class SaveImgDialog extends Dialog implements View.OnClickListener {

	/** 菜单项：保存图片 */
	public static final int ITEM_SAVE = 0;

	/**
	 * 菜单项点击回调
	 */
	public interface OnItemSelectListener {
		void onItemClick(int which);
	}

	private OnItemSelectListener mItemSelectListener;

	public SaveImgDialog(Context context) {
		super(context, R.style.transparentFrameWindowStyle);
		setContentView(R.layout.dialog_save_img);
		setCanceledOnTouchOutside(true);

		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			// Full width and content height make the menu span the screen bottom.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		findViewById(R.id.tv_save_img).setOnClickListener(this);
		findViewById(R.id.tv_save_img_cancel).setOnClickListener(this);
	}

	public void setItemSelectListener(OnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Dismisses for both items first; cancel gives no callback, and a null listener leaves
		// save without any effect.
		dismiss();
		if (v.getId() == R.id.tv_save_img && mItemSelectListener != null) {
			mItemSelectListener.onItemClick(ITEM_SAVE);
		}
	}
}
