/*
 * Personal-center tab that shows the user's nickname or a login prompt and handles taps on its
 * rows. The name is refreshed on every onResume and on every action passed to onReceive.
 * onMycenterClick sends logged-out users to login before the message page. Settings opens whether
 * or not the user is logged in.
 */
package com.bellavo.gky;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.os.Bundle;

import com.model.http.DataLoader;
import com.bellavo.gky.phaset.BaseFragment;

/**
 * 个人中心(旧版主页 MainActivity 的最后一个选项卡)。布局中的点击由 MainActivity.onMycenterClick 转到这里
 */
public class MyCenterFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_mycenter);
	}

	@Override
	public void onResume() {
		super.onResume();
		initLoginStatue();
	}

	@Override
	protected void onReceive(String action) {
		super.onReceive(action);
		initLoginStatue();
	}

	/**
	 * 登录后显示昵称，未登录时提示登录
	 */
	private void initLoginStatue() {
		// Skips calls made before mMainLayout is set.
		if (mMainLayout == null) return;
		TextView nameView = (TextView) mMainLayout.findViewById(R.id.tv_mycenter_name);
		if (DataLoader.getInstance().isLogin()) {
			nameView.setText(DataLoader.getInstance().getUsetInfoKey("nickName"));
		} else {
			nameView.setText(R.string.mainhome_click_login);
		}
	}

	public void onMycenterClick(View v) {
		switch (v.getId()) {
		case R.id.group_mycenter_user:
			// For a logged-in user a tap on this row does nothing.
			if (!DataLoader.getInstance().isLogin()) {
				gotoLogin();
			}
			break;
		case R.id.group_mycenter_message:
			if (!DataLoader.getInstance().isLogin()) {
				gotoLogin();
				return;
			}
			startActivity(new Intent(mActivity, MyMessageActivity.class));
			break;
		case R.id.group_mycenter_setting:
			startActivity(new Intent(mActivity, SettingActivity.class));
			break;
		default:
			break;
		}
	}
}
