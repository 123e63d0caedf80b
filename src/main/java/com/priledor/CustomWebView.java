/*
 * Wraps a server html fragment in a minimal UTF-8 page with a device-width viewport and images
 * capped at 100% width. The page is loaded with a null base URL, so relative links in the fragment
 * do not resolve against the server. A null html gives an empty body.
 */
package com.priledor;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 通用网页控件：除了加载链接，还能直接显示服务器返回的 html 片段
 */
public class CustomWebView extends WebView {

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 显示 html 内容，页面按屏幕宽度显示，图片不超出屏幕
	 *
	 * @param context 上下文
	 * @param html    html 片段或完整页面
	 */
	public void loadUrlHtml(Context context, String html) {
		StringBuilder page = new StringBuilder();
		page.append("<html><head>");
		page.append("<meta charset=\"utf-8\">");
		page.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">");
		page.append("<style>img{max-width:100%;height:auto;}</style>");
		page.append("</head><body>");
		page.append(html == null ? "" : html);
		page.append("</body></html>");
		loadDataWithBaseURL(null, page.toString(), "text/html", "UTF-8", null);
	}
}
