/*
 * Bottom popup that shows one wheel of string options and reports the chosen item. The constructor
 * inflates the layout, wires the cancel and confirm buttons to onClick, and forwards each wheel
 * selection change to the options listener. Every close goes through dismiss(), and the dismiss
 * listener decides whether it was a cancel by reading mIsSure. That flag is set only by the
 * confirm button. So the cancel button, a touch outside the window, or any other dismissal calls
 * the cancel listener, while confirm calls onSureClicke with the wheel's current text and index.
 */
package com.priledor.pickerview.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bellavo.gky.R;
import com.priledor.CustomWheelView;

import java.util.List;

/**
 * 底部单列选择弹窗：滚轮选择一项，点确定回调选中的文字和下标；
 * 点取消或点窗口外关闭时回调取消
 */
public class OptionsPopWin extends PopupWindow implements View.OnClickListener {

	/**
	 * 选择监听
	 */
	public interface OnOptionsPopWinListener {
		/** 点击确定 */
		void onSureClicke(String selectValue, int selectPosition);

		/** 滚动选中项改变 */
		void onSelectListener(int selectPosition);
	}

	/**
	 * 取消监听
	 */
	public interface CancelClickListener {
		void onCancelClick();
	}

	/**
	 * Created in the constructor and read again in onClick to get the confirmed text and index.
	 */
	private final CustomWheelView mWheelView;
	private OnOptionsPopWinListener mListener;
	/**
	 * Checked only in the dismiss listener, so it fires on every dismissal that did not come from
	 * the confirm button.
	 */
	private CancelClickListener mCancelListener;
	/** 是否点了确定 */
	private boolean mIsSure = false;

	/**
	 * @param activity
	 * @param options
	 *            选项
	 * @param selectPosition
	 *            默认选中项
	 */
	public OptionsPopWin(Activity activity, List<String> options, int selectPosition) {
		super(activity);
		View contentView = View.inflate(activity, R.layout.popwin_options, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A fully transparent background, so the window has a background drawable without showing
		// any colour behind the layout.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setFocusable(true);
		// With focus and outside touches enabled, a tap outside the window dismisses it, which
		// goes down the cancel path because mIsSure is still false.
		setOutsideTouchable(true);
		setAnimationStyle(R.style.main_menu_animstyle);

		contentView.findViewById(R.id.btn_options_cancel).setOnClickListener(this);
		contentView.findViewById(R.id.btn_options_sure).setOnClickListener(this);
		mWheelView = (CustomWheelView) contentView.findViewById(R.id.wheelview_options);
		// Passed straight to CustomWheelView; the value 2 is used as is.
		mWheelView.setOffset(2);
		mWheelView.setItems(options);
		// Position 0, a negative value or one at or past options.size() is never passed on, so the
		// wheel keeps its own default selection, e.g. selectPosition 5 with 3 options selects
		// nothing explicitly.
		if (selectPosition > 0 && selectPosition < options.size()) {
			mWheelView.setSeletion(selectPosition);
		}
		mWheelView.setOnWheelViewListener(new CustomWheelView.OnWheelViewListener() {

			@Override
			public void onSelected(int selectedIndex, String item) {
				if (mListener != null) {
					mListener.onSelectListener(selectedIndex);
				}
			}
		});
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs for every dismissal; mIsSure tells a confirm apart from a cancel or an
				// outside tap.
				if (!mIsSure && mCancelListener != null) {
					mCancelListener.onCancelClick();
				}
			}
		});
	}

	public void setOnOptionsPopWinListener(OnOptionsPopWinListener listener) {
		mListener = listener;
	}

	public void setOnCancelClickListener(CancelClickListener listener) {
		mCancelListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_options_sure) {
			// Must be set before dismiss(), because dismiss() runs the dismiss listener at once
			// and would otherwise report a cancel as well.
			mIsSure = true;
			dismiss();
			if (mListener != null) {
				// The window is already dismissed here; the wheel still holds its last selection,
				// and that is read for both the text and the index.
				mListener.onSureClicke(mWheelView.getSeletedItem(), mWheelView.getSeletedIndex());
			}
		} else {
			// Any other click, in practice the cancel button, only dismisses; the cancel callback
			// comes from the dismiss listener.
			dismiss();
		}
	}
}
