/*
 * An input bar inflated from view_comment_special. The emoji button switches between the emoji
 * panel and the soft keyboard, and tapping the text field hides the panel. The visibility of
 * group_comment_emoji is the state that isEmojiShow reads. An EmojiFragment is added into that
 * group on first show and given the EditText to write into. resetCustomEditview clears and
 * collapses everything, then notifies OnResetViewListener.
 */
package com.priledor;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.priledor.emoji.EmojiFragment;
import com.bellavo.gky.R;

/**
 * 评论输入栏：输入框、表情按钮、发送按钮和表情面板。
 * 发送按钮在布局中把点击交给所在页面的 onSendClick，setOnSendListener 可以改为自己的监听
 */
public class CommentSpecialView extends LinearLayout {

	/**
	 * 输入栏重置(清空、收起)时的回调
	 */
	public interface OnResetViewListener {
		void onResetView();
	}

	private EditText mEditView;
	private View mSendView;
	private View mEmojiGroup;
	private EmojiFragment mEmojiFragment;
	private OnResetViewListener mOnResetViewListener;

	public CommentSpecialView(Context context) {
		super(context);
		initView(context);
	}

	public CommentSpecialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		inflate(context, R.layout.view_comment_special, this);
		mEditView = (EditText) findViewById(R.id.et_comment_content);
		mSendView = findViewById(R.id.btn_comment_send);
		mEmojiGroup = findViewById(R.id.group_comment_emoji);

		// 表情按钮：显示表情面板时收起键盘，再点一次回到键盘
		findViewById(R.id.btn_comment_emoji).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the panel brings the keyboard back. Opening the panel hides the keyboard
				// first, but only when the context is an Activity.
				if (isEmojiShow()) {
					mEmojiGroup.setVisibility(View.GONE);
					showKeyBoard();
				} else {
					if (getContext() instanceof Activity) {
						hideKeyBoard((Activity) getContext());
					}
					showEmoji();
				}
			}
		});
		// 点输入框时收起表情面板
		mEditView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEmojiGroup.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 表情面板第一次显示时才加载表情
	 */
	private void showEmoji() {
		// The fragment is added only once. commitNow runs the transaction immediately, before
		// setEditTextHolder is called. If the context is not a FragmentActivity, an empty panel is
		// shown.
		if (mEmojiFragment == null && getContext() instanceof FragmentActivity) {
			mEmojiFragment = new EmojiFragment();
			((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
					.add(R.id.group_comment_emoji, mEmojiFragment).commitNow();
			mEmojiFragment.setEditTextHolder(mEditView);
		}
		mEmojiGroup.setVisibility(View.VISIBLE);
	}

	private void showKeyBoard() {
		// Focus is requested before showSoftInput so the keyboard opens for this field.
		mEditView.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(mEditView, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 显示输入栏，输入框获得焦点并弹出键盘
	 */
	public void requestFouce() {
		// This also makes the bar itself visible and closes the panel, so the keyboard is never
		// shown under the emoji panel.
		setVisibility(View.VISIBLE);
		mEmojiGroup.setVisibility(View.GONE);
		showKeyBoard();
	}

	public EditText getEditView() {
		return mEditView;
	}

	public void setEditViewHint(String hint) {
		mEditView.setHint(hint);
	}

	public void setEditViewText(String text) {
		mEditView.setText(text);
		// Moves the cursor to the end of the new text, so typing continues after it.
		mEditView.setSelection(mEditView.getText().length());
	}

	/**
	 * @return 表情面板是否显示
	 */
	public boolean isEmojiShow() {
		return mEmojiGroup.getVisibility() == View.VISIBLE;
	}

	public void setOnSendListener(OnClickListener listener) {
		mSendView.setOnClickListener(listener);
	}

	public void setOnResetViewListener(OnResetViewListener listener) {
		mOnResetViewListener = listener;
	}

	/**
	 * 收起键盘
	 */
	public void hideKeyBoard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);
		}
	}

	/**
	 * 清空输入、恢复默认提示、收起表情面板和键盘，并通知 OnResetViewListener
	 */
	public void resetCustomEditview(Activity activity) {
		mEditView.setText("");
		// Restores the default hint, undoing any hint set with setEditViewHint.
		mEditView.setHint(R.string.comment_input_hint);
		mEmojiGroup.setVisibility(View.GONE);
		hideKeyBoard(activity);
		mEditView.clearFocus();
		if (mOnResetViewListener != null) {
			mOnResetViewListener.onResetView();
		}
	}
}
