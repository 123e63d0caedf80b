/*
 * Shows a full-width dialog built from the dialog_delete layout and anchors it to the bottom of
 * the screen. Each TextView that is a direct child of the root layout becomes a button. A tap
 * passes that view's id to the registered OnItemSelectListener and then closes the dialog.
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
import android.widget.TextView;

import com.bellavo.gky.R;

public class DeleteDialog {

	private Dialog mDialog;
	/**
	 * May be called at any time before a tap; with no listener set, a tap only closes the dialog.
	 */
	public void setItemSelectListener(OnItemSelectListener onItemSelectListener) {
		mOnItemSelectListener = onItemSelectListener;
	}

	private OnItemSelectListener mOnItemSelectListener;
	
	public DeleteDialog(Context context) {
		initView(context);
	}

	private void initView(Context context) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_delete, null);
		mDialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		mDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = mDialog.getWindow();
	    window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.x = 0;// 这两句设置了对话框的位置.0为中间
		// Setting y to the full display height pushes the window to the bottom edge. The cast
		// means the context must be an Activity, or construction throws ClassCastException.
		wl.y = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();

		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mDialog.onWindowAttributesChanged(wl);
		mDialog.setCanceledOnTouchOutside(true);
		
		
		// Only direct children are scanned, so a TextView nested inside another group gets no
		// click handler.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View view = layout.getChildAt(i);
			if (view instanceof TextView) {
				view.setOnClickListener(new OnItemListener());
			}
		}
		
	}

	public void show() {
		// Cancelling first means calling show() while the dialog is already open closes it and
		// shows it again.
		cancel();
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void cancel() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
	}

	class OnItemListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (mOnItemSelectListener != null) {
				mOnItemSelectListener.onItemClick(v.getId());
			}
			// The listener runs before the dialog closes, so it still sees the dialog as showing.
			cancel();
		}
	}

	public interface OnItemSelectListener {
		public void onItemClick(int viewId);
	}
}
