/*
 * Walks the emoji XML resource with a pull parser and builds one EmojiBean from the name and icon
 * attributes of each emoji tag, in document order. Unlike EmojiUtils, it also keeps entries that
 * have no name.
 */
package com.priledor.emoji;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import com.bellavo.gky.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取表情列表(res/xml/emoji.xml)，最后一项是删除键
 */
public class EmojiGetter {

	/**
	 * @return 按文件顺序的表情，读取失败时为已读到的部分
	 */
	public static List<EmojiBean> readXML(Activity activity) {
		List<EmojiBean> list = new ArrayList<EmojiBean>();
		XmlResourceParser parser = activity.getResources().getXml(R.xml.emoji);
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// A missing name attribute gives a null name, and a missing icon gives resource id
				// 0.
				if (event == XmlPullParser.START_TAG && "emoji".equals(parser.getName())) {
					list.add(new EmojiBean(parser.getAttributeValue(null, "name"),
							parser.getAttributeResourceValue(null, "icon", 0)));
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The parser is closed on both the normal path and the failure path.
			parser.close();
		}
		return list;
	}
}
