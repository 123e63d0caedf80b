/*
 * Static helpers for the group-buy pages: a plain alert dialog plus number and string formatting.
 */
package com.bellavo.gky.store.groupbuy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.bellavo.gky.R;

import java.text.DecimalFormat;

/**
 * 团购相关的工具方法
 */
public class Utils {

	/**
	 * 提示框，点确定只关闭提示框
	 */
	public static void alertDialog(Activity context, String message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.confirm, null)
				.show();
	}

	/**
	 * 每4位加一个空格，如 "123456789" 变为 "1234 5678 9"
	 */
	public static String spaceAt4(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			// A space goes before every fourth character after the first, so a length that is a
			// multiple of 4 gets no trailing space.
			if (i > 0 && i % 4 == 0) {
				sb.append(' ');
			}
			sb.append(str.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * 四舍五入保留一位小数，如 12.55 变为 12.6
	 */
	public static double doubleTransOne(double value) {
		// Math.round rounds the scaled value half up. For example, 3.14 becomes 31.4, rounds to 31
		// and returns 3.1.
		return Math.round(value * 10) / 10.0;
	}

	/**
	 * px 转 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest whole number. For
		// example, 100 px at density 3 gives 33.83, which casts to 33.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 金额显示：至少一位小数，最多两位，如 12 显示 12.0，12.5 显示 12.5，12.55 显示 12.55
	 */
	public static String doubleFormatOne(Context context, double value) {
		// The context argument is not used. The pattern keeps one required decimal and one
		// optional.
		return new DecimalFormat("0.0#").format(value);
	}
}
