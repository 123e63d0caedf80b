/*
 * All state is static and shared. mContext comes from setContext, and mEmojiList is loaded from it
 * once and then cached for the life of the process. convertToUnicode and convertToEmoji are
 * inverses for surrogate characters only. replaceEmoji walks JSON trees in place and runs
 * convertToEmoji on every string value. getEmojiCharSequence depends on the cached list, so
 * setContext must run before the first display; otherwise no images are applied.
 */
package com.priledor.emoji;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.bellavo.gky.R;
import com.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 表情处理：
 * 发送前把表情等四字节字符转成 "\\uXXXX" 文本（convertToUnicode），
 * 收到的数据再转回字符（replaceEmoji），显示时用表情图片覆盖表情字符（getEmojiCharSequence）。
 */
public class EmojiUtils {

	/**
	 * Used to read the emoji XML, the drawables and the display density.
	 */
	private static Context mContext;
	/** 表情列表（res/xml/emoji.xml，不含删除键） */
	private static List<EmojiBean> mEmojiList;

	public static void setContext(Context context) {
		mContext = context;
	}

	/**
	 * 把文字中的表情字符转成 "\\uXXXX" 形式
	 */
	public static String convertToUnicode(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isSurrogate(c)) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 把 "\\uXXXX" 形式的表情转回字符
	 */
	private static String convertToEmoji(String text) {
		// Text with no backslash-u sequence is returned as the same string.
		if (text == null || text.indexOf("\\u") < 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			// A full four-digit escape must follow. Non-hex digits throw and are caught, and the
			// backslash is then copied as plain text.
			if (text.startsWith("\\u", i) && i + 6 <= text.length()) {
				try {
					char c = (char) Integer.parseInt(text.substring(i + 2, i + 6), 16);
					if (Character.isSurrogate(c)) {
						sb.append(c);
						i += 6;
						continue;
					}
				} catch (NumberFormatException e) {
				}
			}
			sb.append(text.charAt(i));
			i++;
		}
		return sb.toString();
	}

	/**
	 * 把数组中（含嵌套）所有字符串里的表情转回字符
	 */
	public static void replaceEmoji(JSONArray array) {
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			Object value = array.opt(i);
			try {
				// Strings are replaced at the same index, and nested arrays and objects are
				// changed in place by recursion.
				if (value instanceof String) {
					array.put(i, convertToEmoji((String) value));
				} else if (value instanceof JSONObject) {
					replaceEmoji((JSONObject) value);
				} else if (value instanceof JSONArray) {
					replaceEmoji((JSONArray) value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 把对象中（含嵌套）所有字符串里的表情转回字符
	 */
	public static void replaceEmoji(JSONObject object) {
		if (object == null) {
			return;
		}
		// The keys are copied into a list first, so the put calls below do not run while the key
		// iterator is active.
		List<String> keys = new ArrayList<String>();
		Iterator<String> it = object.keys();
		while (it.hasNext()) {
			keys.add(it.next());
		}
		for (String key : keys) {
			Object value = object.opt(key);
			try {
				if (value instanceof String) {
					object.put(key, convertToEmoji((String) value));
				} else if (value instanceof JSONObject) {
					replaceEmoji((JSONObject) value);
				} else if (value instanceof JSONArray) {
					replaceEmoji((JSONArray) value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 文字中的表情字符用表情面板的图片显示，文字内容和长度不变
	 */
	public static CharSequence getEmojiCharSequence(String text) {
		if (text == null) {
			text = "";
		}
		SpannableString spannable = new SpannableString(text);
		List<EmojiBean> emojis = getEmojiList();
		if (emojis.isEmpty()) {
			return spannable;
		}
		// Every emoji image is drawn as an 18dp square.
		int size = Utils.dipToPixels(mContext, 18);
		for (EmojiBean bean : emojis) {
			String name = bean.getName();
			// Each emoji name is searched over the whole text. After a match the search resumes
			// past it, so two copies of a name next to each other both get images.
			int index = text.indexOf(name);
			while (index >= 0) {
				// Each match gets its own drawable, with its bounds set to the square size.
				Drawable drawable = mContext.getResources().getDrawable(bean.getResId());
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable), index, index + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				index = text.indexOf(name, index + name.length());
			}
		}
		return spannable;
	}

	/**
	 * 读取表情列表（同 EmojiGetter，不含删除键）
	 */
	private static synchronized List<EmojiBean> getEmojiList() {
		// Synchronized, so concurrent first calls do not parse the XML twice.
		if (mEmojiList != null) {
			return mEmojiList;
		}
		List<EmojiBean> list = new ArrayList<EmojiBean>();
		// Without a context an empty list is returned and not cached, so a call made after
		// setContext can still load the list.
		if (mContext == null) {
			return list;
		}
		XmlResourceParser parser = mContext.getResources().getXml(R.xml.emoji);
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "emoji".equals(parser.getName())) {
					String name = parser.getAttributeValue(null, "name");
					// 删除键没有字符
					if (name != null && name.length() > 0) {
						list.add(new EmojiBean(name, parser.getAttributeResourceValue(null, "icon", 0)));
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		// The list is cached even if parsing stopped early, so a partial list stays in use.
		mEmojiList = list;
		return mEmojiList;
	}
}
