/*
 * Turns the map returned by an authorization call into fields. It first copies resultStatus,
 * result and memo by key, then splits result on "&" to pull out result_code and auth_code. Any
 * value that is absent stays null, and a null map leaves every field null.
 */
package com.bellavo.gky.pay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果：authV2 返回的 resultStatus、result、memo，以及 result 中的 result_code 和 auth_code
 */
public class AliAuthResult {

	private String resultStatus;
	private String result;
	private String memo;
	private String resultCode;
	private String authCode;

	/**
	 * @param rawResult      authV2 的返回值，可为 null
	 * @param removeBrackets 是否去掉值两端的引号(result 中的值形如 "xxx")
	 */
	public AliAuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		// A null map is accepted and leaves every field null instead of throwing.
		if (rawResult == null) {
			return;
		}
		for (String key : rawResult.keySet()) {
			if (TextUtils.equals(key, "resultStatus")) {
				resultStatus = rawResult.get(key);
			} else if (TextUtils.equals(key, "result")) {
				result = rawResult.get(key);
			} else if (TextUtils.equals(key, "memo")) {
				memo = rawResult.get(key);
			}
		}

		// result 形如 success=true&result_code=200&auth_code=xxx&user_id=xxx
		if (!TextUtils.isEmpty(result)) {
			// Example: "success=true&result_code=200&auth_code=abc" gives resultCode "200" and
			// authCode "abc". Pieces with other prefixes are ignored, and if a key repeats, the
			// last value wins.
			String[] resultValue = result.split("&");
			for (String value : resultValue) {
				if (value.startsWith("result_code=")) {
					resultCode = getValue("result_code=", value, removeBrackets);
				} else if (value.startsWith("auth_code=")) {
					authCode = getValue("auth_code=", value, removeBrackets);
				}
			}
		}
	}

	private String getValue(String header, String data, boolean removeBrackets) {
		String value = data.substring(header.length());
		// Quotes are removed only when the value starts and ends with one and has at least two
		// characters, so "\"abc\"" becomes abc while a lone quote is kept.
		if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
			value = value.substring(1, value.length() - 1);
		}
		return value;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getAuthCode() {
		return authCode;
	}
}
