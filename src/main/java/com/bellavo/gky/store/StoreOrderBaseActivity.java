/*
 * Abstract base for order screens that offer cancelling an order and a "hurry up" reminder.
 * showPopUpWindows opens a reason picker. Picking a reason shows loading dialog 1001 and starts
 * the cancel-order request. taskFinished then closes that dialog and calls the subclass's
 * cancelOrderFinish once the request succeeds.
 */
package com.bellavo.gky.store;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.CreatESchoolApp;
import com.bellavo.gky.R;
import com.bellavo.gky.store.view.OptionPickerView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单基类（催一下，取消订单）
 */
public abstract class StoreOrderBaseActivity extends BaseActivity {
	
	/**
	 * Subclasses must fill this before the first showPopUpWindows call, since the picker receives
	 * it only when it is created.
	 */
	protected JSONArray mReasonList;
	protected OptionPickerView mOptionsPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**显示取消订单弹框*/
	protected void showPopUpWindows(View master, final String orderNumber){
		// The picker is built once and reused for later calls.
		if(mOptionsPopup == null){
			mOptionsPopup = new OptionPickerView(this, mReasonList);
		}
		// The listener is replaced on every call so that a selection cancels the order number
		// passed this time, together with the chosen reason text.
		mOptionsPopup.setOnOptionsListener(new OptionPickerView.OptionsPickerListener() {
			
			@Override
			public void onOptionsSelect(int pos, String str) {
				
				showDialogCustom(1001);// 显示loading框
				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_CancelOrders,
						DataLoader.getInstance().shopAndOrdersCancelOrders(orderNumber, str),
						StoreOrderBaseActivity.this);
			}

			@Override
			public void onOptionsCancel() {
			}
		});
		mOptionsPopup.backgroundAlpha(0.5f); // 设置背景半透明
		mOptionsPopup.showAtLocation(master, Gravity.BOTTOM, 0, 0);
	}
	
	/**设置催一下按钮状态*/
	protected void btnStatusChange(TextView tv, JSONObject jobj) {
		tv.setVisibility(View.VISIBLE);
		if (tv != null && jobj != null) {
			// A non-empty "remindDate" means a reminder was already sent, so the button gets the
			// grey style and "done" text; otherwise it gets the black style.
			if (jobj.has("remindDate") && !Utils.isTextEmptyNull(jobj.optString("remindDate"))) {
				tv.setBackgroundResource(R.drawable.shape_store_car_bg);
				tv.setText(getString(R.string.store_orders_hurryup_do));
				tv.setTextColor(Color.parseColor("#999999"));
			} else {
				tv.setBackgroundResource(R.drawable.shape_store_car_bg_black);
				tv.setText(getString(R.string.store_orders_hurryup));
				tv.setTextColor(Color.BLACK);
			}
		}
	}
	
	
	/**订单取消完成后回调*/
	protected abstract void cancelOrderFinish();
	
	@Override
	public void taskFinished(TaskType taskType, Object resultData,
			boolean canceled) {
		super.taskFinished(taskType, resultData, canceled);
		
		// The loading dialog is closed for every task result, including null and Error results,
		// before the early returns.
		removeDialogCustom();
		if (resultData == null)
			return;

		if (resultData instanceof Error) {
			return;
		}
		switch (taskType) {
		case TaskOrMethod_CancelOrders:// 订单取消
			cancelOrderFinish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The picker is dismissed only if it is still showing; the activity is then unregistered
		// from the application.
		if(mOptionsPopup != null && mOptionsPopup.isShowing()){
			mOptionsPopup.dismiss();
			mOptionsPopup = null;
		}
		((CreatESchoolApp) getApplication()).removeActivityStore(this);
	}
}
