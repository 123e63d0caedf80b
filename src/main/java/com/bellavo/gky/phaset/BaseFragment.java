/*
 * Base fragment that subclasses extend for a shared lifecycle. It records the host Activity in
 * onAttach, and onCreate then uses it to read the screen width and to register a receiver for the
 * "LoginStateChange" action, which passes each action to the overridable onReceive. A subclass
 * inflates its layout with setContentView, and onCreateView later returns that same view. The
 * class owns one lazily created progress dialog whose cancellation calls onCancelMethod, and it
 * implements TaskListener with empty callbacks for subclasses to override.
 */
package com.bellavo.gky.phaset;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priledor.PullToRefreshListView;
import com.model.http.DataLoader;
import com.model.http.TaskListener;
import com.model.http.TaskType;
import com.bellavo.gky.LoginGKYActivity;
import com.bellavo.gky.R;

/**
 * 基础类
 */
public class BaseFragment extends Fragment implements TaskListener{
	/** 分页大小 */
	protected static final int PageSize = 20;
	/** 屏幕宽度 */
	protected int mWidth;
	/** Activity对象 */
	protected Activity mActivity;
	/** 父控件 */
	protected ViewGroup mMainLayout;
	/** 等待框 */
	protected ProgressDialog mProgressDialog;
	/** 当前页码 */
	protected int mPageNo = 1;
	/** 广播接收者对象 */
	protected BroadcastReceiver mBroadcastReceiver;
	/** 下拉刷新列表(用列表的子类设置) */
	protected PullToRefreshListView mListView;
	/** 是否需要刷新(如登录状态改变后) */
	protected boolean mIsNeedRefresh = false;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mActivity is already set here because the framework calls onAttach before onCreate;
		// getWidth on the default display is in pixels.
		mWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();	//	获取屏幕宽度
		// Any exception while building or registering the receiver is caught and ignored, so the
		// fragment still starts, just without login-change callbacks.
		try {
			/* 注册登录状态改变广播 */
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("LoginStateChange");
			// 新实例化广播接收者对象
			mBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					BaseFragment.this.onReceive(intent.getAction());
				}
			};
			// 注册广播接收者
			mActivity.registerReceiver(mBroadcastReceiver, intentFilter);
		} catch (Exception e) {
		};
	}
	
	/**
	 * 当广播接收到消息后执行
	 * @param action
	 */
	protected void onReceive(String action) {
		
	}
	
	/**
	 * @return View 	父控件
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// setContentView must have been called before this point. The same mMainLayout is returned
		// each time the view is rebuilt, and a view can have only one parent, so it is first
		// removed from its old parent.
		ViewGroup parent=(ViewGroup)mMainLayout.getParent();
		if(parent!=null)
			parent.removeView(mMainLayout);
		mMainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		return mMainLayout;
	}
	
	/**
	 * @param layoutId
	 */
	public void setContentView(int layoutId) {
		// Inflated with no parent, so the root's own layout params from XML are dropped;
		// onCreateView therefore sets fill-parent params itself.
		mMainLayout = (ViewGroup) ViewGroup.inflate(mActivity, layoutId, null);
	}
	
	/**
	 * 显示等待框 
	 */
	public void showDialogCustom() {
		// Cancelling a visible dialog first fires its OnCancelListener, so onCancelMethod runs
		// when a new wait dialog replaces one that is already showing.
		removeDialogCustom();
		if (null == mProgressDialog) {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			// The back key may cancel the dialog but a touch outside may not; every cancellation
			// goes through the listener to onCancelMethod.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					onCancelMethod();
				}
			});
		}
		try {
			mProgressDialog.show();
			// The custom layout is set after show so that it replaces the content the dialog
			// builds when first shown; any exception is only logged.
			mProgressDialog.setContentView(R.layout.loading_custom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 当取消等待框时触发，子类可以继承
	 */
	public void onCancelMethod(){
	}

	/**
	 * 移除等待框 
	 */
	public void removeDialogCustom() {
		try {
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				// cancel, unlike dismiss, triggers the cancel listener and therefore
				// onCancelMethod.
				mProgressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 切换到登录页面 
	 */
	protected void gotoLogin() {
		startActivity(new Intent(mActivity, LoginGKYActivity.class));
		mActivity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}
	
	@Override
	public void taskIsCanceled(TaskType mTaskOrMethod) {

	}

	@Override
	public void taskStarted(TaskType mTaskOrMethod) {

	}

	@Override
	public void taskFinished(TaskType mTaskOrMethod, Object result,
			boolean isLoadFromCache) {

	}
	
	/**
	 * Override by sub class
	 */
	public void onClick(View v) {
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}
	
	@Override
	public void onDestroy() {
		// dismiss rather than cancel, so onCancelMethod is not called while the fragment is being
		// destroyed.
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		super.onDestroy();
		// Unregisters from the same Activity that registered in onCreate; onDetach, which clears
		// mActivity, comes after onDestroy in the fragment lifecycle.
		if (null != mBroadcastReceiver) {
			mActivity.unregisterReceiver(mBroadcastReceiver);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Runs on every resume with the current Activity; any exception is ignored.
			DataLoader.getInstance().pushApplication(mActivity);
		} catch (Exception e) {
		};
	}
}
