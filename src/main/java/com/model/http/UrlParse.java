/*
 * Splits the query part of a URL, between the first '?' and the next '#', into key/value pairs
 * decoded with Uri.decode.
 */
package com.model.http;

import android.net.Uri;

import java.util.HashMap;

/**
 * 解析 Url 中的参数
 */
public class UrlParse {

    /**
     * @return 查询参数(已解码)，没有参数时为空表
     */
    public static HashMap<String, String> getUrlParams(String url) {
        HashMap<String, String> params = new HashMap<String, String>();
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        int end = url.indexOf('#', start);
        String query = end < 0 ? url.substring(start + 1) : url.substring(start + 1, end);
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            // For "p?a=1&b&&a=2": the empty pair is skipped, "b" gets "", and the later "a" wins.
            // The result is {a=2, b=}.
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(Uri.decode(key), Uri.decode(value));
        }
        return params;
    }
}
