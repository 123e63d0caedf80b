/*
 * Builds a dialog with a title, a message and up to two buttons, and hides the title or any button
 * whose text is null. The two click listeners are stored in fields and read only when a button is
 * pressed, so they can be set before or after the constructor. Call showDialog to display it;
 * pressing either button closes the dialog before the listener runs.
 */
package com.priledor;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bellavo.gky.R;

/**
 * 提示对话框：标题、内容和一到两个按钮；文字为 null 的标题或按钮不显示，点任一按钮关闭对话框
 */
public class MsgDialog {

    public interface LeftBtnClickListener {
        void onClick();
    }

    public interface RightBtnClickListener {
        void onClick();
    }

    private final Dialog mDialog;
    private final TextView mTvContent;
    /**
     * Either listener may stay null; the button then only closes the dialog.
     */
    private LeftBtnClickListener mLeftListener;
    private RightBtnClickListener mRightListener;

    public MsgDialog(Context context, String title, String leftTxt, String rightTxt, String msg) {
        mDialog = new Dialog(context, R.style.no_title_dialog);
        mDialog.setContentView(R.layout.dialog_msg);
        TextView tvTitle = (TextView) mDialog.findViewById(R.id.tv_dialog_title);
        mTvContent = (TextView) mDialog.findViewById(R.id.tv_dialog_content);
        TextView btnLeft = (TextView) mDialog.findViewById(R.id.btn_dialog_left);
        TextView btnRight = (TextView) mDialog.findViewById(R.id.btn_dialog_right);

        setText(tvTitle, title);
        // The message is set directly, so a null message leaves an empty but visible text view
        // rather than hiding it.
        mTvContent.setText(msg);
        setText(btnLeft, leftTxt);
        setText(btnRight, rightTxt);
        // The divider between the buttons only makes sense when both are shown, so it is removed
        // if either text is null.
        if (leftTxt == null || rightTxt == null) {
            mDialog.findViewById(R.id.view_dialog_divider).setVisibility(View.GONE);
        }
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so a callback that opens another
                // dialog is not covered by this one.
                mDialog.dismiss();
                if (mLeftListener != null) {
                    mLeftListener.onClick();
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mRightListener != null) {
                    mRightListener.onClick();
                }
            }
        });
    }

    /**
     * A null text hides the view with GONE, so its space collapses; any non-null text, including
     * an empty one, keeps the view visible.
     */
    private static void setText(TextView view, String text) {
        if (text == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    public void setLeftBtnClickListener(LeftBtnClickListener listener) {
        mLeftListener = listener;
    }

    public void setRightClickListener(RightBtnClickListener listener) {
        mRightListener = listener;
    }

    public void showDialog() {
        mDialog.show();
    }

    /**
     * 内容为大段文字时靠左显示
     */
    public void setTextContent() {
        mTvContent.setGravity(Gravity.START);
    }
}
