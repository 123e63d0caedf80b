/*
 * Shows text through EmojiUtils.getEmojiCharSequence, so emoji characters are drawn as panel
 * images. EmojiUtils.setContext must have been called first; otherwise the text appears unchanged.
 */
package com.priledor.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示带表情的文字
 */
public class EmojiTextView extends TextView {

	public EmojiTextView(Context context) {
		super(context);
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 设置文字，其中的表情按 EmojiUtils 的规则显示
	 */
	public void setEmojiText(String text) {
		// Null is shown as empty text.
		if (text == null) {
			text = "";
		}
		setText(EmojiUtils.getEmojiCharSequence(text));
	}
}
