/*
 * Screen helpers: one measures how much of the window the soft keyboard covers, and one builds the
 * clickable privacy-policy consent line next to a checkbox. The keyboard height is the root view
 * height minus the visible frame's bottom, less the navigation bar height. The consent helper
 * makes only the policy title clickable, opens WebViewActivity for it, and saves the checkbox
 * state on each change.
 */
package com.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bellavo.gky.R;
import com.bellavo.gky.WebViewActivity;
import com.model.SharedPreferenceHandler;

/**
 * 界面帮助方法
 */
public class UIHelper {

	/**
	 * 软键盘当前占用的高度，未弹出时为 0
	 */
	public static int getSupportSoftInputHeight(Activity activity) {
		Rect r = new Rect();
		View decorView = activity.getWindow().getDecorView();
		decorView.getWindowVisibleDisplayFrame(r);
		int screenHeight = decorView.getRootView().getHeight();
		// Everything below the visible frame counts as covered, e.g. a root of 2340 px with a
		// frame bottom of 1400 px gives 940.
		int softInputHeight = screenHeight - r.bottom;
		// 减去底部虚拟导航栏的高度
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		DisplayMetrics realMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
		// The gap between the real display height and the usable height is taken as the navigation
		// bar and removed, e.g. 2340 - 2210 = 130, so 940 becomes 810.
		softInputHeight -= realMetrics.heightPixels - metrics.heightPixels;
		// Negative results, for example with no keyboard and no navigation bar counted, are
		// reported as 0.
		return softInputHeight > 0 ? softInputHeight : 0;
	}

	/**
	 * 注册、登录页的“我已阅读并同意《隐私政策》”：点击书名号部分打开隐私政策页面，
	 * 勾选状态保存为已阅读隐私政策
	 */
	public static void setUserAgreement(final Activity activity, TextView textView, final AppCompatCheckBox checkBox) {
		String prefix = activity.getString(R.string.uihelper_agreement_prefix);
		String privacy = activity.getString(R.string.uihelper_agreement_privacy);
		// Prefix and policy title are joined so the span can cover only the title.
		SpannableStringBuilder builder = new SpannableStringBuilder(prefix + privacy);
		builder.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				// The page gets its URL from Utils.getPrivacyPath() and a title string, passed as
				// the "url" and "title" extras.
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("url", Utils.getPrivacyPath());
				intent.putExtra("title", activity.getString(R.string.uihelper_privacy_title));
				activity.startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.parseColor("#2cc0bb"));
				// Only the colour marks the link; no underline is drawn.
				ds.setUnderlineText(false);
			}
		}, prefix.length(), prefix.length() + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(builder);
		// Without LinkMovementMethod the ClickableSpan would not receive taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		// A transparent highlight stops the link area from being tinted while it is pressed.
		textView.setHighlightColor(Color.TRANSPARENT);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every check and uncheck is saved immediately, so the stored value follows the
				// box.
				SharedPreferenceHandler.saveReadPrivacy(activity, isChecked);
			}
		});
	}
}
