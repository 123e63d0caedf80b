/*
 * Builds the personal-center page: it shows the avatar, the user's name, title and points, the
 * identity-verification row, store order badges and unread markers, and routes taps to other
 * screens. On create, the layout is set, the avatar is loaded and a Handler is registered with
 * EventManager so event 65 reloads the avatar. Each onResume re-reads the user info through
 * initLoginStatue. When logged in, it then starts two DataLoader tasks whose results come back in
 * taskFinished to refresh the login view, unread icons and order badges; otherwise it broadcasts
 * event 9. mUserInfoObj, set by initLoginStatue, is the login gate that onPersonPageClick checks
 * first, so taps depend on a prior onResume.
 */
package com.bellavo.gky.phaset;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.CacheHandler;
import com.model.DefineHandler;
import com.model.EventManager;
import com.model.ImageLoadHelper;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.bellavo.gky.ChangePasswordActivity;
import com.bellavo.gky.FeedbackActivity;
import com.bellavo.gky.MyAccountActivity;
import com.bellavo.gky.MyFavoriteActivity;
import com.bellavo.gky.MyFriendsActivity;
import com.bellavo.gky.MyMessageActivity;
import com.bellavo.gky.MyPostActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.SettingActivity;
import com.bellavo.gky.WebViewActivity;
import com.bellavo.gky.phaset.integral.IntegralWebViewActivity;
import com.bellavo.gky.phaset.register.IdentifyStudentActivity;
import com.bellavo.gky.phaset.register.IdentifyTeacherActivity;
import com.bellavo.gky.phaset.unioffices.MyUniOfficesActivity;
import com.bellavo.gky.store.StoreOrderActivity;
import com.bellavo.gky.store.StoreOrderStatusActivity;
import com.bellavo.gky.store.groupbuy.MyCarDollar;

import org.json.JSONObject;

public class FragmentPersonPage extends BaseFragment {

	boolean mIsLogin = true;

	/**
	 * Snapshot of the user info taken by initLoginStatue; null means logged out and makes every
	 * tap in onPersonPageClick go to login.
	 */
	JSONObject mUserInfoObj;

	/**
	 * The same instance must be passed to EventManager on create and on destroy, so it is kept in
	 * a field.
	 */
	Handler mHandler;

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregistering here stops EventManager from delivering messages to this destroyed
		// fragment's handler.
		EventManager.getInstance().removeHandlerListenner(mHandler);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_newphase_mycenter);

		setupPersonPhoto();

		// Only event 65 is acted on here; any other message code is ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// 头像变更
				if (msg.what == 65)
					setupPersonPhoto();
			}
		};
		// Registered after setupPersonPhoto so the first avatar load does not depend on an event.
		EventManager.getInstance().setHandlerListenner(mHandler);

		// 设置默认店铺信息
		setStoreData(null);
	}

	/**
	 * Loads the stored "headImage" value into the header image with the person placeholder; it
	 * runs on create and on each event 65.
	 */
	private void setupPersonPhoto() {
		ImageLoadHelper.loadImage(getContext(), (ImageView) mMainLayout.findViewById(R.id.mycenter_imageview_header),
				DataLoader.getInstance().getUsetInfoKey("headImage"),
				ImageLoadHelper.PlaceholderType.PlaceholderImage_Person);
	}

	/**
	 * 初始化页面显示状态
	 */
	private void initLoginStatue() {
		// Read again on every call, so a login or logout between resumes switches the page to the
		// right branch.
		mUserInfoObj = DataLoader.getInstance().getUserInfoObj();

		if (mUserInfoObj != null) {
			// 已登录
			mMainLayout.findViewById(R.id.mycenter_logined_layout).setVisibility(View.VISIBLE);
			mMainLayout.findViewById(R.id.group_center_module).setVisibility(View.VISIBLE);
			((TextView) mMainLayout.findViewById(R.id.mycenter_desc)).setTextColor(Color.WHITE);
			((TextView) mMainLayout.findViewById(R.id.mycenter_desc))
					.setText(DataLoader.getInstance().getUsetInfoKey("bjmc"));
			// The class name is written into the description, but the view stays hidden while
			// logged in; the logged-out branch makes it visible again.
			mMainLayout.findViewById(R.id.mycenter_desc).setVisibility(View.GONE);

			mMainLayout.findViewById(R.id.mycenter_rank).setVisibility(View.VISIBLE);
			((TextView) mMainLayout.findViewById(R.id.mycenter_rank))
					.setText(mActivity.getResources().getString(R.string.mycenter_tx)
							+ DataLoader.getInstance().getUsetInfoKey("honoraryTitle"));

			((TextView) mMainLayout.findViewById(R.id.textview_integral))
					.setText(DefineHandler.getMsgNotifyType(mActivity, "integral") + "");

			String mycenterTitle = DataLoader.getInstance().getUsetInfoKey("nickName");

			// 显示身份验证的布局
			mMainLayout.findViewById(R.id.group_identify).setVisibility(View.GONE);
			// verifyStatus picks the identity row and the name length. 0, 3 or a missing value
			// show an enabled row with identify_null. 1 shows a disabled row with identify_audit.
			// Any other value keeps the row hidden and allows 14 characters. For example, a
			// 12-character nickname becomes its first 10 characters plus "..." under status 0, but
			// shows in full under status 2.
			switch (mUserInfoObj.optInt("verifyStatus", 0)) {
			// 未认证
			case 0:
			case 3: {
				if (mycenterTitle.length() > 10) {
					mycenterTitle = mycenterTitle.substring(0, 10) + "...";
				}
				mMainLayout.findViewById(R.id.group_identify).setEnabled(true);
				mMainLayout.findViewById(R.id.group_identify).setVisibility(View.VISIBLE);
				((TextView) mMainLayout.findViewById(R.id.tv_identify_statu)).setText(R.string.identify_null);
				break;
			}
			case 1: {
				if (mycenterTitle.length() > 10) {
					mycenterTitle = mycenterTitle.substring(0, 10) + "...";
				}
				// Disabled while under review, so tapping the row does not reopen identification.
				mMainLayout.findViewById(R.id.group_identify).setEnabled(false);
				mMainLayout.findViewById(R.id.group_identify).setVisibility(View.VISIBLE);
				((TextView) mMainLayout.findViewById(R.id.tv_identify_statu)).setText(R.string.identify_audit);
				break;

			}
			default: {
				if (mycenterTitle.length() > 14) {
					mycenterTitle = mycenterTitle.substring(0, 14) + "...";
				}
				break;
			}
			}

			((TextView) mMainLayout.findViewById(R.id.mycenter_name)).setText(mycenterTitle);
		} else {
			// 未登陆
			mMainLayout.findViewById(R.id.mycenter_desc).setVisibility(View.VISIBLE);
			mMainLayout.findViewById(R.id.group_identify).setVisibility(View.GONE);
			((TextView) mMainLayout.findViewById(R.id.mycenter_rank)).setVisibility(View.GONE);
			((TextView) mMainLayout.findViewById(R.id.mycenter_desc)).setTextColor(Color.argb(255, 239, 212, 205));
			((TextView) mMainLayout.findViewById(R.id.mycenter_name))
					.setText(mActivity.getResources().getString(R.string.mycenter_login));
			((TextView) mMainLayout.findViewById(R.id.mycenter_desc))
					.setText(mActivity.getResources().getString(R.string.mycenter_login_notify));

			// 使用默认图片
			ImageLoader.getInstance().displayImage("", ((ImageView) mMainLayout.findViewById(R.id.mycenter_imageview_header)),
					ImageLoaderConfigs.displayImageOptionsRoundCenter);
		}

		// 设置是否显示电子小店
		mMainLayout.findViewById(R.id.mycenter_store).setVisibility(SharedPreferenceHandler.getIsOpenShop(mActivity)?View.VISIBLE:View.GONE);

	}

	/**
	 * 显示店铺数据
	 * 
	 * @param data
	 */
	private void setStoreData(JSONObject data) {
		// A null argument hides all four badges; onCreate uses this as the default state before
		// the order-count task answers.
		if (data != null) {
			int obligation = data.optInt("obligation", 0);
			int receiving = data.optInt("receiving", 0);
			int evaluate = data.optInt("evaluate", 0);
			int refund = data.optInt("refund", 0);

			// Each count hides its badge at 0 and otherwise shows the number, e.g. obligation 3
			// shows a badge reading "3"; a missing key counts as 0.
			mMainLayout.findViewById(R.id.textview_unread1).setVisibility(obligation == 0? View.GONE : View.VISIBLE);
			mMainLayout.findViewById(R.id.textview_unread2).setVisibility(receiving == 0? View.GONE : View.VISIBLE);
			mMainLayout.findViewById(R.id.textview_unread3).setVisibility(evaluate == 0? View.GONE : View.VISIBLE);
			mMainLayout.findViewById(R.id.textview_unread4).setVisibility(refund == 0? View.GONE : View.VISIBLE);
			
			((TextView) mMainLayout.findViewById(R.id.textview_unread1)).setText(obligation + "");
			((TextView) mMainLayout.findViewById(R.id.textview_unread2)).setText(receiving + "");
			((TextView) mMainLayout.findViewById(R.id.textview_unread3)).setText(evaluate + "");
			((TextView) mMainLayout.findViewById(R.id.textview_unread4)).setText(refund + "");
		} else {
			mMainLayout.findViewById(R.id.textview_unread1).setVisibility(View.GONE);
			mMainLayout.findViewById(R.id.textview_unread2).setVisibility(View.GONE);
			mMainLayout.findViewById(R.id.textview_unread3).setVisibility(View.GONE);
			mMainLayout.findViewById(R.id.textview_unread4).setVisibility(View.GONE);
		}

	}

	public void onPersonPageClick(View view) {

		// Every button requires login, so this check runs before the switch on the view id.
		if (mUserInfoObj == null) {
			gotoLogin();
			return;
		}

		Intent intent;
		switch (view.getId()) {
		case R.id.group_identify: {
			if (mUserInfoObj == null) {
				gotoLogin();
				return;
			}

			// userType 2 opens teacher identification with the stored phone; any other value, or a
			// missing key (default 1), opens student identification.
			if (mUserInfoObj.optInt("userType", 1) == 2) {
				// 老师身份
				intent = new Intent(mActivity, IdentifyTeacherActivity.class);
				intent.putExtra("phone", mUserInfoObj.optString("phone", ""));
			} else {
				// 其他为学生身份
				intent = new Intent(mActivity, IdentifyStudentActivity.class);
			}
			startActivity(intent);
			break;
		}
		// The four store cells all open StoreOrderStatusActivity and differ only in the status
		// string, which may list several codes separated by commas, a flag from 1 to 4, and a
		// title string.
		case R.id.group_store1:
			intent = new Intent(mActivity, StoreOrderStatusActivity.class);
			intent.putExtra("orderStatus", "1");
			intent.putExtra("flag", "1");
			intent.putExtra("title", getResources().getString(R.string.mycenter_storeorder_cell1));
			startActivity(intent);
			break;
		case R.id.group_store2:
			intent = new Intent(mActivity, StoreOrderStatusActivity.class);
			intent.putExtra("orderStatus", "2,3,4,5");
			intent.putExtra("flag", "2");
			intent.putExtra("title", getResources().getString(R.string.mycenter_storeorder_cell2));
			startActivity(intent);
			break;
		case R.id.group_store3:
			intent = new Intent(mActivity, StoreOrderStatusActivity.class);
			intent.putExtra("orderStatus", "6");
			intent.putExtra("flag", "3");
			intent.putExtra("title", getResources().getString(R.string.mycenter_storeorder_cell3));
			startActivity(intent);
			break;
		case R.id.group_store4:
			intent = new Intent(mActivity, StoreOrderStatusActivity.class);
			intent.putExtra("orderStatus", "7,8");
			intent.putExtra("flag", "4");
			intent.putExtra("title", getResources().getString(R.string.mycenter_storeorder_cell4));
			startActivity(intent);
			break;
		case R.id.rl_repair_integral:
			if (mUserInfoObj == null) {
				gotoLogin();
				return;
			}
			intent = new Intent(mActivity, IntegralWebViewActivity.class);
			intent.putExtra("title", mActivity.getResources().getString(R.string.repair_integral));
			// The page URL carries the header user id and the stored token as query parameters, so
			// the web page can identify the user.
			intent.putExtra("url", "https://app.campus.example//h5/repair-integral/index.html#/?temp=/app/thirdparty/&needLogin=1&XPS-UserId=" + DataLoader.getInstance().getHeaderUsetId()+ "&token=" + SharedPreferenceHandler.getXPSToken(mActivity));
			startActivity(intent);
			break;
		case R.id.mycenter_kaquan:
			startActivity(new Intent(mActivity, MyCarDollar.class));
			break;
		case R.id.mycenter_cleancache:
			// The button labelled cancel has a null listener and just closes the dialog; the one
			// labelled confirm starts the cache clearing.
			new AlertDialog.Builder(mActivity).setMessage(R.string.mycenter_cell11_cleancache)
					.setPositiveButton(R.string.cancel, null)
					.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The progress dialog shown here is removed in onPostExecute once the
							// deletion finishes.
							showDialogCustom();

							AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
								@Override
								protected Object doInBackground(Object... params) {
									// 清除缓存需要耗时，放到非UI线程操作
									CacheHandler.deleteDirAndFile(
											CacheHandler.getSaveWebImageCacheDir(mActivity).getAbsolutePath());
									return null;
								}

								// Runs on the UI thread after the deletion; it measures the image
								// cache folder again and shows its size in textview_cache.
								protected void onPostExecute(Object result) {
									super.onPostExecute(result);

									removeDialogCustom();
									((TextView) mMainLayout.findViewById(R.id.textview_cache)).setText(
											CacheHandler.getCacheSizeMb(CacheHandler.getFolderSize(CacheHandler.getSaveWebImageCacheDir(mActivity))));
								};
							};
							// On API 11 and above, the thread pool runs the task in parallel
							// instead of queuing it behind other AsyncTasks; older versions use
							// execute.
							if (Utils.getAndroidSDKVersion() >= 11)
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							else
								task.execute();
						}
					}).show();
			break;
		case R.id.mycenter_feedback:
			if (mUserInfoObj != null) {
				intent = new Intent(mActivity, FeedbackActivity.class);
				intent.putExtra("isFeedback", true);
				startActivity(intent);
			} else
				gotoLogin();
			break;
		case R.id.mycenter_about: {
			intent = new Intent(mActivity, WebViewActivity.class);

			// With no aboutUrl setting, nothing is started. Otherwise the version is appended with
			// "&" or "?", depending on whether the URL already has a query, e.g. "about?x=1"
			// becomes "about?x=1&version=NAME(CODE)".
			String aboutUrl = DataLoader.getInstance().getSettingKey("aboutUrl");
			if (aboutUrl != null) {
				intent.putExtra("url",
						aboutUrl + (aboutUrl.contains("?") ? "&version=" : "?version=") + Utils.getVersionName(mActivity)
								+ "(" + Utils.getVersionNumber(mActivity) + ")");
				startActivity(intent);
			}
			break;
		}
		case R.id.mycenter_setting:
			if (mUserInfoObj != null)
				startActivity(new Intent(mActivity, SettingActivity.class));
			else
				gotoLogin();
			break;
		case R.id.mycenter_message:
			startActivity(new Intent(mActivity, MyMessageActivity.class));
			// After opening messages, event 9 is broadcast with an empty object.
			EventManager.getInstance().sendMessage(9, new Object());
			break;
		case R.id.mycenter_friends:
			startActivity(new Intent(mActivity, MyFriendsActivity.class));
			break;
		case R.id.mycenter_banli:
			startActivity(new Intent(mActivity, MyUniOfficesActivity.class));
			break;
		case R.id.mycenter_collect:
			startActivity(new Intent(mActivity, MyFavoriteActivity.class));
			break;
		case R.id.mycenter_card:
			intent = new Intent(mActivity, WebViewActivity.class);
			intent.putExtra("title", mActivity.getResources().getString(R.string.mycenter_cell9));
			intent.putExtra("isQues", true);
			// The card page gets the stored qrcode, barcode and barcodeByXh values and the user
			// type as query parameters.
			intent.putExtra("url",
					"https://app.campus.example/mingpian/index.html?qrcode=" + DataLoader.getInstance().getUsetInfoKey("qrcode")
							+ "&barcode=" + DataLoader.getInstance().getUsetInfoKey("barcode") + "&barcodeByXh="
							+ DataLoader.getInstance().getUsetInfoKey("barcodeByXh") + "&userType="
							+ DataLoader.getInstance().getUserType());
			startActivity(intent);
			break;
		case R.id.mycenter_post:
			startActivity(new Intent(mActivity, MyPostActivity.class));
			break;
		case R.id.mycenter_changepass:
			startActivity(new Intent(mActivity, ChangePasswordActivity.class));
			break;
		case R.id.mycenter_group_header:
			if (mUserInfoObj != null)
				startActivity(new Intent(mActivity, MyAccountActivity.class));
			else
				gotoLogin();
			break;
		// 电子小店
		case R.id.mycenter_store_allorder:
			startActivity(new Intent(mActivity, StoreOrderActivity.class));
			break;
		case R.id.mycenter_track:
			startActivity(new Intent(mActivity, MyPostActivity.class));
			break;
		}
	}

	private void notifyChangeUnreadStatu() {
		// The message marker needs both a nonzero "msg" count and red points to be enabled; the
		// friend marker depends only on its own flag.
		if (DefineHandler.getMsgNotifyType(mActivity, "msg") != 0 && DefineHandler.isShowRedPoint(mActivity)) {
			mMainLayout.findViewById(R.id.icon_unread_msg).setVisibility(View.VISIBLE);
		} else {
			mMainLayout.findViewById(R.id.icon_unread_msg).setVisibility(View.GONE);
		}
		if (DefineHandler.isMsgMyfriendVisible(mActivity)) {
			mMainLayout.findViewById(R.id.icon_unread_friend).setVisibility(View.VISIBLE);
		} else {
			mMainLayout.findViewById(R.id.icon_unread_friend).setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshing the view first makes the page show the current login state before either task
		// answers.
		initLoginStatue();

		// 用户是否登录
		if (DataLoader.getInstance().isLogin()) {
			// 如果已登陆，执行加载未处理状态
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserUntreated, null, this);
			// 请求订单各状态数量
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserOrdersCount, null, this);
		} else {
			// 通知各处初始信息
			EventManager.getInstance().sendMessage(9, new Object());
		}
		((TextView) mMainLayout.findViewById(R.id.textview_cache)).setText("   ");
	}

	@Override
	public void taskFinished(TaskType type, Object obj, boolean success) {
		super.taskFinished(type, obj, success);

		switch (type) {
		case TaskOrMethod_UserUntreated:
			// The untreated result can follow a login change, so the view and unread markers are
			// refreshed before the result is broadcast as event 9.
			initLoginStatue();

			notifyChangeUnreadStatu();

			// 登陆通知各处初始信息
			EventManager.getInstance().sendMessage(9, obj);
			break;
		case TaskOrMethod_UserOrdersCount:
			// A result that is not a JSONObject, such as a failure, leaves the badges as they
			// were.
			if (obj instanceof JSONObject)
				setStoreData((JSONObject) obj);
			break;
		}
	}
}
