/*
 * Base class for the screens. onCreate registers the activity with the application object and
 * makes the activity_base layout, which holds the nav bar and title, the root view. The overridden
 * setContentView adds each subclass layout inside that root. onCreate also hooks an EventManager
 * handler for message 24, a receiver for "LoginStateChange" that forwards to onReceive, and a
 * layout listener that reports soft-keyboard state to onGlobalChange; onDestroy removes these. The
 * TaskListener callbacks are empty hooks for subclasses, and showDialogCustom/removeDialogCustom
 * manage a shared progress dialog.
 */
package com.bellavo.gky;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.priledor.SinglePointError;
import com.model.EventManager;
import com.model.http.DataLoader;
import com.model.http.TaskListener;
import com.model.http.TaskType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.util.UIHelper;

/**
 * 所有页面的基类
 * 
 */
public class BaseActivity extends FragmentActivity implements TaskListener {

	/**
	 * 页面的根布局
	 */
	protected LinearLayout mMainLayout;
	/**
	 * 屏幕的宽度
	 */
	protected int mScreenWidth;

	/**
	 * DIALOG_UnCancel makes the dialog uncancellable; DIALOG_CUSTOM, and any other id, makes it
	 * cancellable.
	 */
	protected static final int DIALOG_CUSTOM = 1001;
	protected static final int DIALOG_UnCancel = 1002;
	/**
	 * Created in onCreateDialog and shared by showDialogCustom and removeDialogCustom.
	 */
	protected ProgressDialog mProgressDialog;
	protected Context mContext;
	/**
	 * 状态栏颜色
	 */
	protected int mStatusColor;
	/**
	 * Subclasses may set mHandler; onDestroy removes it from EventManager along with
	 * mParentHandler.
	 */
	protected Handler mHandler;
	private Handler mParentHandler;
	protected BroadcastReceiver mBroadcastReceiver;

	/**
	 * 是否有用户更改评论
	 */
	protected boolean mIsNeedRefreshComment = false;

	/**
	 * Sets or clears only FLAG_TRANSLUCENT_STATUS; using |= and &= ~ keeps the window's other
	 * flags intact.
	 */
	private void setTranslucentStatus(boolean on) {
		Window window = getWindow();
		WindowManager.LayoutParams winParams = window.getAttributes();
		int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;// 设置状态栏透明
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		window.setAttributes(winParams);

	}

	protected int setStatusColor() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((CreatESchoolApp) getApplication()).isInsideBaseActivity = true;
		((CreatESchoolApp) getApplication()).addActivitySinglePoint(this);
		((CreatESchoolApp) getApplication()).addActivity(this);
		mContext = this;

		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		View v = View.inflate(this, R.layout.activity_base, null);
		mMainLayout = (LinearLayout) v;
		// mMainLayout exists only after this runs, so subclasses must call super.onCreate before
		// setContentView or setTitleText.
		setContentView(mMainLayout);

		EventManager.getInstance().setHandlerListenner(mParentHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 24: // 单点登陆失败
					if (!((CreatESchoolApp) getApplication()).isInsideBaseActivity) {
						break;
					}

					// Message 24 must carry an Object[] whose first element is a String; a null or
					// empty array is ignored.
					Object[] objs = (Object[]) msg.obj;
					if (objs == null || objs.length == 0) {
						break;
					}
					SinglePointError singlePointError = new SinglePointError((String) objs[0]);

					singlePointError.showErrorMsg(BaseActivity.this);

					break;
				default:
					break;
				}
			}
		});
		// Exceptions and errors during registration are swallowed, so onCreate still continues.
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("LoginStateChange");
			mBroadcastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					BaseActivity.this.onReceive(intent.getAction());
				}
			};
			registerReceiver(mBroadcastReceiver, filter);
		} catch (Exception | Error e) {
		}

		// This fires on every global layout pass, so onGlobalChange receives the current keyboard
		// state each time, not only when that state changes.
		mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (UIHelper.getSupportSoftInputHeight(BaseActivity.this) > 0) {

					onGlobalChange(true);
				} else {
					onGlobalChange(false);
				}
			}
		});
		PushAgent.getInstance(this).onAppStart();
	}

	protected void onReceive(String action) {
	}

	/**
	 * 软键盘弹出或隐藏一次调用一次
	 */
	protected void onGlobalChange(boolean isShow) {

	}

	@Override
	public void setContentView(int layoutResID) {
		// The layout is appended below the children already in activity_base at full size. That is
		// why setTitleText works before or after this call.
		View v = View.inflate(this, layoutResID, null);
		mMainLayout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void
			onBackClick(View v) {
		finish();
	}

	public View getNavibar() {
		return mMainLayout.findViewById(R.id.navbar_base);
	}

	/**
	 * @param resId
	 *            标题
	 */
	public void setTitleText(int resId) {
		TextView textview = (TextView) mMainLayout.findViewById(R.id.textview_title);
		Resources res = getResources();
		textview.setText(res.getString(resId));
	}

	/**
	 * @param text
	 *            标题
	 */
	public void setTitleText(String text) {

		((TextView) mMainLayout.findViewById(R.id.textview_title)).setText(text);
	}

	/**
	 * @param marginRight
	 *            右边空余
	 */
	public void setTitleMarginRight(int marginRight) {
		// The cast requires textview_title's parent to be a FrameLayout; any other parent throws
		// ClassCastException.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMainLayout.findViewById(R.id.textview_title)
				.getLayoutParams();
		params.rightMargin = marginRight;
		mMainLayout.findViewById(R.id.textview_title).setLayoutParams(params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 自定义对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any dialog already showing is cancelled first, which also runs its cancel listener.
		removeDialogCustom();
		mProgressDialog = new ProgressDialog(this, R.style.no_title_dialog);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCanceledOnTouchOutside(false);

		if (id == DIALOG_UnCancel) {
			mProgressDialog.setCancelable(false);
		} else {
			mProgressDialog.setCancelable(true);
		}
		// Both user cancellation and removeDialogCustom reach onCancelMethod, since cancel() fires
		// this listener.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				onCancelMethod();
			}
		});
		return mProgressDialog;
	}

	public void onCancelMethod() {

	}

	@Override
	public void taskStarted(TaskType taskType) {
	}

	@Override
	public void taskFinished(TaskType taskType, Object obj, boolean isLoadFromCache) {

	}

	@Override
	public void taskIsCanceled(TaskType type) {
	}

	protected void gotoLogin(Activity act) {
		Intent intent = new Intent(act, LoginGKYActivity.class);
		startActivity(intent);
		act.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}

	/**
	 * 自定义进度条
	 */
	public void showDialogCustom(int dialogId) {
		// After showDialog, the progress layout is replaced with loading_custom; exceptions are
		// swallowed so a failed show does not stop the caller.
		try {
			showDialog(dialogId);

			if (mProgressDialog != null) {
				mProgressDialog.setContentView(R.layout.loading_custom);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 方法描述：进度条消失
	 * 
	 */
	public void removeDialogCustom() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				// cancel(), rather than dismiss(), is used, so closing the dialog after a task
				// also triggers onCancelMethod.
				mProgressDialog.cancel();
			}
		} catch (Exception e) {
		}
	}

	public void setRedBackIcon() {
		ImageView image = (ImageView) getNavibar().findViewById(R.id.vbackicon);
		image.setImageDrawable(getResources().getDrawable(R.drawable.ico_back));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The activity re-registers with DataLoader on every resume.
		DataLoader.getInstance().pushApplication(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These steps undo the registrations made in onCreate.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		EventManager.getInstance().removeHandlerListenner(mHandler);
		EventManager.getInstance().removeHandlerListenner(mParentHandler);
		((CreatESchoolApp) getApplication()).removeActivitySinglePoint(this);
		((CreatESchoolApp) getApplication()).removeActivity(this);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
			final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding lets PermissionsManager deliver results to its pending permission requests.
		PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
	}

	/**
	 * A single Toast is reused, so rapid toast() calls replace the shown text instead of queuing
	 * several messages.
	 */
	Toast toast = null;

	public void toast(CharSequence text) {

		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

}
