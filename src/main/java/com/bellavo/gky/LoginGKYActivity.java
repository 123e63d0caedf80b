/*
 * Runs the login screen, which shows one or two login pages in a ViewPager, chosen by the
 * "login_tab_display" and "login_tab_order" settings. The tab strip appears only when there are
 * two pages, and the forgot-password link is shown only while the account login page is on screen.
 * A Handler registered with EventManager listens for message code 11, fills the account page with
 * the account and password it carries, and starts a UserLogin request. The Handler is removed
 * again in onDestroy. DataLoader reports back through taskFinished, which shows errors as toasts;
 * on a JSONObject login result it broadcasts "LoginStateChange", sets RESULT_OK and closes the
 * screen.
 */
package com.bellavo.gky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PagerSlidingTab;
import com.model.EventManager;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.MD5;
import com.bellavo.gky.gky.IdentifyLoginFragment;
import com.bellavo.gky.gky.NewStudentLoginFragment;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginGKYActivity extends BaseActivity {

	private PagerSlidingTab mPagerSlidingTab;
	private ViewPager mViewPager;
	private TextView mTvForgetpass;

	private Fragment[] mFragments;
	/**
	 * The adapter takes its page count and titles from this array, so it is expected to hold one
	 * title for each entry of mFragments.
	 */
	private String[] mTabArrays;
	// 1: both login tabs, 2: identity login only, 3: account login only
	private int mDisplayType;

	/**
	 * Sent as "sign" in the login request, and set to 3 again before each request.
	 */
	private int mUserType = 3;
	/**
	 * Index into mFragments used by onBackClick. Only onPageSelected changes it, and that listener
	 * exists only with two tabs, so with one page it stays 0.
	 */
	private int mCurrentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_gky);

		setTitleText(R.string.login_title);
		initView();
		// The Handler is stored in mHandler in the same step so that onDestroy can unregister the
		// same instance.
		EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.obj is read as an array of account then password, matching the two strings
				// LoginRegisterSecondActivity passes to EventManager.sendMessage with code 11.
				Object[] results = (Object[]) msg.obj;
				if (results == null) {
					return;
				}
				if (msg.what == 11 && mFragments != null && mFragments.length > 0) {
					// The account login page is the first page, or the last one with login_tab_order 2.
					Fragment loginFragment = mFragments[0] instanceof NewStudentLoginFragment ? mFragments[0] : mFragments[mFragments.length - 1];
					if (mFragments.length > 0 && loginFragment instanceof NewStudentLoginFragment) {
						((NewStudentLoginFragment) loginFragment).setLoginParams((String) results[0], (String) results[1]);
						mUserType = 3;

						// Opens the custom dialog that taskFinished closes with removeDialogCustom
						// when the request returns.
						showDialogCustom(1001);

						HashMap<String, Object> params = new HashMap<>();
						params.put("sign", mUserType);
						params.put("account", results[0]);
						try {
							// The password gets a fixed prefix and is hashed twice, the same
							// scheme the registration screen uses. If hashing throws, the trace is
							// printed and the request is sent without a "password" entry.
							params.put("password", MD5.getStringMD5String(MD5.getStringMD5String("<PASSWORD_SALT>" + (String) results[1])));
						} catch (Exception e) {
							e.printStackTrace();
						}
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, params, LoginGKYActivity.this);
					}
				}
			}

		});
	}

	private void initView() {
		JSONObject obj = DataLoader.getInstance().getSettingConfig();
		// Values handled are 1 (both pages), 2 (identity page only) and 3 (account page only).
		mDisplayType = obj.optInt("login_tab_display");

		mTvForgetpass = (TextView) findViewById(R.id.textview_forgetpass);
		switch (mDisplayType) {
			case 1:
				mFragments = new Fragment[2];
				// Order 2 puts the identity page first and hides the forgot-password link; any
				// other order puts the account page first and shows the link.
				if (obj.optInt("login_tab_order") == 2) {
					mFragments[0] = new IdentifyLoginFragment();
					mFragments[1] = new NewStudentLoginFragment();
					mTabArrays = getResources().getStringArray(R.array.login_tab_all_1);
					mTvForgetpass.setVisibility(View.GONE);
				} else {
					mFragments[0] = new NewStudentLoginFragment();
					mFragments[1] = new IdentifyLoginFragment();
					mTabArrays = getResources().getStringArray(R.array.login_tab_all_2);
					mTvForgetpass.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				mFragments = new Fragment[1];
				mFragments[0] = new IdentifyLoginFragment();
				mTabArrays = getResources().getStringArray(R.array.login_tab_third);
				mTvForgetpass.setVisibility(View.GONE);
				break;
			case 3:
				mFragments = new Fragment[1];
				mFragments[0] = new NewStudentLoginFragment();
				mTabArrays = getResources().getStringArray(R.array.login_tab_old);
				mTvForgetpass.setVisibility(View.VISIBLE);
				break;
		}

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mPagerSlidingTab = (PagerSlidingTab) findViewById(R.id.pagerSlidingTab);
		mViewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager()));
		// The tab strip is hidden by default and shown only when there is more than one title.
		mPagerSlidingTab.setVisibility(View.GONE);
		if (mTabArrays.length > 1) {
			mPagerSlidingTab.setVisibility(View.VISIBLE);
			mPagerSlidingTab.setViewPager(mViewPager);
			mPagerSlidingTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					mCurrentPage = position;

					// Only display type 1 mixes both page kinds; types 2 and 3 set the link's
					// visibility once, in the switch above.
					if (mDisplayType == 1) {
						if (mFragments[position] instanceof NewStudentLoginFragment) {
							mTvForgetpass.setVisibility(View.VISIBLE);
						} else {
							mTvForgetpass.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
		}

		mViewPager.setCurrentItem(mCurrentPage);
	}

	@Override
	public void onBackClick(View v) {
		// On the identity page, back first steps through the page's WebView history and leaves
		// through the base class only when there is none. On the account page it closes the screen
		// at once with the slide-down animation.
		if (mFragments[mCurrentPage] instanceof IdentifyLoginFragment) {
			if (((IdentifyLoginFragment) mFragments[mCurrentPage]).getWebView().canGoBack()) {
			((IdentifyLoginFragment) mFragments[mCurrentPage]).getWebView().goBack();
			} else {
				super.onBackClick(v);
			}
		} else {
			finish();
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		}
	}

	/**
	 * Links of the account login page: registration with name and ID number, and password
	 * recovery with name and ID number.
	 */
	public void onTipBtnClick(View v) {
		switch (v.getId()) {
			case R.id.textview_register_identity:
				startActivity(new Intent(this, LoginRegisterFirstActivity.class));
				break;
			case R.id.textview_findpass_identity:
				startActivity(new Intent(this, PasswordFindActivity.class));
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager.getInstance().removeHandlerListenner(mHandler);
	}


	private Handler mHandler;

	@Override
	public void taskFinished(TaskType task, Object response, boolean isCache) {
		super.taskFinished(task, response, isCache);
		// The dialog is closed before any check, so it also goes away on null or error responses.
		removeDialogCustom();
		if (response == null) {
			return;
		}
		if (response instanceof Error) {
			try {
				Error err = (Error) response;
				Toast.makeText(this, err.getMessage(), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		switch (task) {
			case TaskOrMethod_UserLogin:
				if (response instanceof JSONObject) {
					Intent intent = new Intent();
					// Other components can listen for this action to refresh their login state
					// before this screen finishes.
					intent.setAction("LoginStateChange");
					sendBroadcast(intent);

					setResult(Activity.RESULT_OK);

					finish();
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);

				}
				break;
		}
	}

	/**
	 * Pages come from mFragments and the count and titles from mTabArrays, indexed by the same
	 * position.
	 */
	private class MyPageAdapter extends FragmentPagerAdapter {

		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return mFragments[arg0];
		}

		@Override
		public int getCount() {
			return mTabArrays.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTabArrays[position];
		}
	}
}
