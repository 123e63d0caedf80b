/*
 * Wraps a bottom sheet Dialog with three items: take photo, pick from album, and cancel. All three
 * share one click handler that passes the clicked view's id to the listener and then closes the
 * dialog. isShowAlbum can hide the album item. show and cancel check isShowing first, so extra
 * calls do nothing.
 */
package com.priledor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bellavo.gky.R;

/**
 * 选择图片来源的底部弹窗：拍照(dialog_item1)、从相册选择(dialog_item2)、取消(dialog_item3)。
 * 点击任一项把该项的 view id 交给 OnItemSelectListener，然后关闭弹窗。
 */
public class PhotoAlbumDialog {

	private Dialog mDialog;

	private LinearLayout mLayout;

	private OnItemSelectListener mOnItemSelectListener;

	public PhotoAlbumDialog(Context context) {
		initView(context);
	}

	public void setItemSelectListener(OnItemSelectListener onItemSelectListener) {
		mOnItemSelectListener = onItemSelectListener;
	}

	private void initView(Context context) {
		// Inflated with no parent, so the layout params are given explicitly in setContentView.
		mLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_photoalbum, null);
		mDialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		mDialog.setContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = mDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		// 显示在屏幕底部
		wl.x = 0;
		// The context must be an Activity, or this cast throws ClassCastException; a y equal to
		// the display height pushes the window as far down as it can go.
		wl.y = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Applies the changed width, height and position to the dialog's window.
		mDialog.onWindowAttributesChanged(wl);
		mDialog.setCanceledOnTouchOutside(true);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnItemSelectListener != null) {
					// The listener gets the raw view id, so callers compare it against
					// R.id.dialog_item1 to 3; the cancel item is reported too.
					mOnItemSelectListener.onItemClick(v.getId());
				}
				cancel();
			}
		};
		mLayout.findViewById(R.id.dialog_item1).setOnClickListener(listener);
		mLayout.findViewById(R.id.dialog_item2).setOnClickListener(listener);
		mLayout.findViewById(R.id.dialog_item3).setOnClickListener(listener);
	}

	/**
	 * 是否显示"从相册选择"
	 */
	public void isShowAlbum(boolean isShow) {
		// GONE collapses the item's space, so the remaining items close up.
		mLayout.findViewById(R.id.dialog_item2).setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void show() {
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void cancel() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
	}

	public interface OnItemSelectListener {
		public void onItemClick(int viewId);
	}
}
