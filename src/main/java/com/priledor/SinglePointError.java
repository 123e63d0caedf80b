/*
 * Handles a server report that the login is no longer valid. showErrorMsg clears the stored
 * preferences, broadcasts "LoginStateChange" and shows the server's message in a dialog that can't
 * be cancelled, whose confirm button opens the login screen.
 */
package com.priledor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.model.SharedPreferenceHandler;
import com.bellavo.gky.LoginGKYActivity;
import com.bellavo.gky.R;

/**
 * 单点登录失败(账号在别处登录)：提示服务器的消息，清除本地的登录信息，确定后去登录
 */
public class SinglePointError {

	private String mMsg;

	public SinglePointError(String msg) {
		this.mMsg = msg;
	}

	public void showErrorMsg(final Activity activity) {
		// A dialog cannot be shown on a finishing Activity's window, so nothing is cleared or
		// shown then.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// Failures while clearing are only logged, so the broadcast and the dialog still happen.
		try {
			SharedPreferenceHandler.removeAllSharedPreference(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 通知各页面登录状态已改变
		activity.sendBroadcast(new Intent("LoginStateChange"));
		new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setTitle(R.string.friendly_tip)
				.setMessage(mMsg)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The current Activity is not finished here; the login screen opens on top
						// of it.
						activity.startActivity(new Intent(activity, LoginGKYActivity.class));
						activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
					}
				})
				.show();
	}
}
