/*
 * Holds one emoji: the text it inserts and the drawable resource id drawn for it.
 */
package com.priledor.emoji;

/**
 * 一个表情：插入文本中的字符(name)和显示的图片(resId)
 */
public class EmojiBean {
	private String name;
	private int resId;

	public EmojiBean(String name, int resId) {
		this.name = name;
		this.resId = resId;
	}

	public String getName() {
		return name;
	}

	public int getResId() {
		return resId;
	}
}
