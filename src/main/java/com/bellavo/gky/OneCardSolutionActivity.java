/*
 * Shows a card account's details and its transaction records, and lets the user recharge it or
 * report it lost. initView shows a loading dialog and asks DataLoader for the card info.
 * taskFinished then handles the results of the three requests this class starts: it fills the
 * header views, shows a notice that closes the screen, or opens a payment page with a server order
 * number. Four FragmentRefreshListView instances, each given its own code, are swapped under the
 * radio group by hiding and showing them. After a recharge succeeds, reported either as handler
 * message 56 from EventManager or as RESULT_OK in onActivityResult, the card info is fetched again
 * and the visible list is refreshed.
 */
package com.bellavo.gky;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.model.EventManager;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.entity.OneCardEntity;
import com.bellavo.gky.phaset.BaseFragment;
import com.bellavo.gky.entity.PayResultEntity;
import com.bellavo.gky.fragment.FragmentRefreshListView;
import com.bellavo.gky.pay.PayWebActivity;
import com.bellavo.gky.view.CustomDialog;
import com.bellavo.gky.view.FlowRadioGroup;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 一卡通解决方案
 */
public class OneCardSolutionActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Most recently built confirm dialog, for either report-loss or recharge. It is null until the
	 * user taps one of those buttons, and is dismissed again by the handler, onActivityResult and
	 * taskFinished.
	 */
	private CustomDialog mCustomDialog;
	private TextView btnRepLoss;
	private RadioGroup btnGroup;
	private FragmentManager mManager;
	/**
	 * A new transaction is begun on every switchFragment call and committed there.
	 */
	private FragmentTransaction mTransaction;
	private BaseFragment fmAllFragment, fmRechargeFragment, fmMealsFragment,
			fmElectroFragment;
	/**
	 * Fragment currently shown. It stays null until the first switchFragment, which uses that null
	 * to add the fragment without hiding anything.
	 */
	private BaseFragment mContent;
	private LinearLayout mainLayout;

	/**
	 * Set only from a GetCard response whose result is "1". Until then it is null, so the recharge
	 * confirm returns early.
	 */
	private OneCardEntity mCardEntity;
	/**
	 * Filled by InflaterData and used in the report-loss notice text. It stays null if only the
	 * error state was shown.
	 */
	private String cardNo;
	private final int REQUEST_CODE = 0x1001;
	/**
	 * Recharge amount. It is reset to 50 each time the recharge dialog opens, changed by that
	 * dialog's radio group, and read by its confirm click.
	 */
	private int ReAmount = 50;
	private PayResultEntity mPayResultEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		// Registered with EventManager below so that events posted there reach this screen; only
		// message.what 56 is acted on and all other values are ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);

				switch (message.what) {
				// 充值成功事件
				case 56:
					AlertDialog.Builder builder = new AlertDialog.Builder(
							OneCardSolutionActivity.this);
					builder.setMessage(R.string.text_recharge_success);
					builder.setPositiveButton(
							OneCardSolutionActivity.this.getString(
									R.string.confirm), null);
					builder.create().show();
					if (mCustomDialog != null) {
						mCustomDialog.dismiss();
					}

					// Re-fetches the card info so the shown balance reflects the recharge; the
					// reply arrives in taskFinished.
					HashMap<String, Object> mParamMap = new HashMap<String, Object>();
					mParamMap.put("code", 0); // code 为0 表示 去获取一卡通信息
					DataLoader
							.getInstance()
							.startTaskForResult(
									TaskType.TaskOrMethod_OneCardSolutionGetCard,
									mParamMap, OneCardSolutionActivity.this);
					// The casts hold because initView creates every fragment as a
					// FragmentRefreshListView. The all-records fragment is used when nothing has
					// been switched in yet.
					if (mContent != null) {
						((FragmentRefreshListView) mContent).refreshList();
					} else {
						((FragmentRefreshListView) fmAllFragment)
								.refreshList();
					}
					break;
				}
			}
		};
		EventManager.getInstance().setHandlerListenner(mHandler);
	}

	private void initView() {
		// Must run before every findViewById here, including the main_layout lookup in onCreate
		// that follows initView.
		setContentView(R.layout.activity_one_card_solution);
		// 标题栏
		setTitleText(R.string.activity_one_card_solution_title);
		btnRepLoss = (TextView) findViewById(R.id.textview_right_text);
		btnGroup = (RadioGroup) findViewById(R.id.rg_records_of_consumption);
		btnGroup.setOnCheckedChangeListener(this);

		// 挂失
		btnRepLoss
				.setText(R.string.activity_one_card_solution_right_text);
		btnRepLoss.setTextSize(14);

		// Starts hidden, and both fill methods keep it GONE.
		btnRepLoss.setVisibility(View.GONE);
		btnRepLoss.setOnClickListener(this);

		// 请求网络显示dialog
		showDialogCustom(101);

		// 首次获取一卡通信息
		HashMap<String, Object> mParamMap = new HashMap<String, Object>();
		mParamMap.put("code", 0); // code 为0 表示 去获取一卡通信息
		// The reply comes back through taskFinished, whose first step removes the loading dialog
		// shown above.
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_OneCardSolutionGetCard, mParamMap, this);

		// 管理四个切换的fragment
		mManager = getSupportFragmentManager();
		// Four instances of the same list class; each receives a different code through setCode
		// below, and the radio group picks which one is visible.
		fmAllFragment = new FragmentRefreshListView();
		fmRechargeFragment = new FragmentRefreshListView();
		fmMealsFragment = new FragmentRefreshListView();
		fmElectroFragment = new FragmentRefreshListView();

		 ((FragmentRefreshListView) fmAllFragment).setCode(0);
		 ((FragmentRefreshListView) fmRechargeFragment).setCode(100);
		 ((FragmentRefreshListView) fmMealsFragment).setCode(210);
		 ((FragmentRefreshListView) fmElectroFragment).setCode(216);

		// Reads the stored settings JSON and opens its "ecard" value in a WebViewActivity. If the
		// settings are not valid JSON, the exception is caught and printed and no page opens.
		this.findViewById(R.id.card_use_explain).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								OneCardSolutionActivity.this,
								WebViewActivity.class);
						try {
							String str = SharedPreferenceHandler
									.getSetting(OneCardSolutionActivity.this);
							JSONObject json = new JSONObject(str);
							String ecard = json.optString("ecard");
							intent.putExtra("url", ecard);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		// Shows the all-records list first. Because mContent is still null, it is added rather
		// than swapped.
		switchFragment(fmAllFragment);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Radio ids not listed here leave the current fragment in place.
		switch (checkedId) {
		case R.id.rd_all_record:
			switchFragment(fmAllFragment);
			break;
		case R.id.rd_recharge_record:
			switchFragment(fmRechargeFragment);
			break;
		case R.id.rd_meals_record:
			switchFragment(fmMealsFragment);
			break;
		case R.id.rd_electro_record:
			switchFragment(fmElectroFragment);
			break;
		default:
			break;
		}
	}

	/** 填充数据 */
	private void InflaterData() {
		// Success state: the amount row, recharge button and card number become visible, and the
		// layout is revealed.
		btnRepLoss.setVisibility(View.GONE);
		findViewById(R.id.tv_money_sign).setVisibility(View.VISIBLE);
		findViewById(R.id.card_give_money).setVisibility(View.INVISIBLE);
		findViewById(R.id.lin_amount_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_online_recharge).setVisibility(View.VISIBLE);
		findViewById(R.id.card_no).setVisibility(View.VISIBLE);
		mainLayout.setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.card_end_date)).setText(this
				.getResources().getString(R.string.card_end_time,
						mCardEntity.getDeadline()));

		// Kept in a field so the report-loss dialog can put it in its notice text.
		cardNo = mCardEntity.getYkth();
		((TextView) findViewById(R.id.card_no)).setText(String.format(this
				.getResources().getString(R.string.card_no_text), cardNo));
		// 余额保留两位小数
		((TextView) findViewById(R.id.card_amount)).setText(String.format(
				"%.2f", Double.parseDouble(mCardEntity.getBalance())));
		((TextView) findViewById(R.id.card_wait_balance)).setText(String.format(
				this.getResources().getString(R.string.text_wait_balance),
				mCardEntity.getNotReceivedMoney()));
		((TextView) findViewById(R.id.card_wait_balance)).setTextSize(14);
	}

	/** 填充错误状态数据 */
	private void InflaterErrorData() {
		// Error state: the amount, recharge button and card number are hidden but still take space
		// (INVISIBLE). The deadline and any pending amount are still shown.
		btnRepLoss.setVisibility(View.GONE);
		findViewById(R.id.card_give_money).setVisibility(View.INVISIBLE);
		findViewById(R.id.lin_amount_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_online_recharge).setVisibility(View.INVISIBLE);
		findViewById(R.id.card_no).setVisibility(View.INVISIBLE);
		mainLayout.setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.card_end_date)).setText(this
				.getResources().getString(R.string.card_end_time,
						mCardEntity.getDeadline()));
		// A non-zero pending amount is shown as its plain value without the text_wait_balance
		// template; zero clears the view.
		if(mCardEntity.getNotReceivedMoney() != 0){
			((TextView) findViewById(R.id.card_wait_balance))
				.setText(mCardEntity.getNotReceivedMoney()+"");
		}else{
			((TextView) findViewById(R.id.card_wait_balance)).setText("");
		}
		((TextView) findViewById(R.id.card_wait_balance)).setTextSize(20);
	}

	/**
	 * 切换fragment
	 * 
	 * @param fragment
	 */
	private void switchFragment(BaseFragment fragment) {
		// With mContent null the fragment is only added. With a fragment already added, the
		// current one is hidden and the target shown. Otherwise the current one is hidden and the
		// target added on its first visit.
		mTransaction = mManager.beginTransaction();
		if (fragment == null)
			return;
		if (mContent == null) {
			mTransaction.add(R.id.fm_one_card_layout, fragment,
					fragment.getTag());
		} else if (fragment.isAdded()) {
			mTransaction.hide(mContent).show(fragment);
		} else {
			mTransaction.hide(mContent).add(R.id.fm_one_card_layout, fragment,
					fragment.getTag());
		}
		mContent = fragment;
		// commitAllowingStateLoss lets the switch go through even after the activity's state has
		// been saved.
		mTransaction.commitAllowingStateLoss();
		// Runs on every switch, so re-selecting a tab reloads its list.
		if (mContent != null) {
			((FragmentRefreshListView) mContent).refreshList();
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean status) {

		// 取消请求显示的dialog
		removeDialogCustom();

		// The loading dialog is already removed, so a null result just ends the request with
		// nothing shown.
		if (result == null) {
			return;
		}

		// 过滤掉正常的数据没有Error提示
		if (result instanceof Error) {
			try {
				NoticeDialog dialog = new NoticeDialog(OneCardSolutionActivity.this);
				// show() must come before setMessage, because the dialog's TextView is only looked
				// up in its onCreate, which runs on the first show.
				dialog.show();
				dialog.setMessage(((Error) result).getMessage());
				dialog.setOnCDClickListener(new CustomDialog.OnCDClickListener() {
					@Override
					public void onPositiveClick(View v) {
						OneCardSolutionActivity.this.finish();
					}

					public void onNegativeClick(View v) {
					}
				});
			} catch (Exception e) {
			}
			return;
		}

		Gson gson = new Gson();

		switch (taskType) {
		case TaskOrMethod_OneCardSolutionGetCard:
			JSONObject jsonObject = (JSONObject) result;
			// Result "1" maps the whole JSON onto OneCardEntity. returnCode is then parsed as an
			// int: 1 fills the success state and any other number fills the error state. Result
			// values other than "1" and "2" change nothing.
			if ("1".equalsIgnoreCase(jsonObject.optString("result"))) {
				mCardEntity = gson.fromJson(result.toString(),
						OneCardEntity.class);
				if (Integer.parseInt(mCardEntity.getReturnCode()) == 1) {
					// 成功状态
					InflaterData();
				} else {
					// 错误状态
					InflaterErrorData();
				}
			} else if ("2".equalsIgnoreCase(jsonObject.optString("result"))) {
				// 状态为2的情况，显示提示后关闭页面
				NoticeDialog dialog = new NoticeDialog(OneCardSolutionActivity.this);
				// Shown before setMessage for the same reason as above.
				dialog.show();
				dialog.setMessage(jsonObject.optString("msg"));
				dialog.setOnCDClickListener(new CustomDialog.OnCDClickListener() {
					@Override
					public void onPositiveClick(View v) {
						OneCardSolutionActivity.this.finish();
					}

					public void onNegativeClick(View v) {
					}
				});
			}
			break;

		case TaskOrMethod_OneCardSolutionReportLoss:
			// Closes the report-loss confirm dialog whatever the outcome. On success the card info
			// is re-fetched, this time with a null parameter map.
			if (mCustomDialog.isShowing()) {
				mCustomDialog.dismiss();
			}
			jsonObject = (JSONObject) result;
			if ("1".equalsIgnoreCase(jsonObject.optString("result"))) {
				Toast.makeText(this, R.string.text_report_loss_success,
						Toast.LENGTH_SHORT).show();
				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_OneCardSolutionGetCard, null,
						this);
			} else {
				Toast.makeText(this, R.string.text_report_loss_fail,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case TaskOrMethod_SaveServerOrder:
			// An order reply without an "item" object ends here with nothing shown. Otherwise its
			// orderNum is passed to the payment page.
			mCustomDialog.dismiss();
			jsonObject = (JSONObject) result;
			JSONObject item = jsonObject.optJSONObject("item");
			if (item == null) {
				break;
			}
			// 用返回的订单号进入支付页面
			PayWebActivity.startPayServer(OneCardSolutionActivity.this,6,
					item.optString(
							"orderNum"),"1","9");
			
			break;
		default:
			break;
		}

		return;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_right_text:
			// 挂失功能
			mCustomDialog = new CustomDialog(this, this.getResources()
					.getString(R.string.activity_one_card_solution_right_text),
					this.getResources().getString(R.string.text_report_loss),
					this.getResources().getString(R.string.store_close));
			mCustomDialog.setOnCDClickListener(new CustomDialog.OnCDClickListener() {
				// Shows loading dialog 102 and requests the report; taskFinished dismisses this
				// confirm dialog when the reply arrives.
				public void onPositiveClick(View v) {
					// 请求挂失并显示dialog
					showDialogCustom(102);
					DataLoader
							.getInstance()
							.startTaskForResult(
									TaskType.TaskOrMethod_OneCardSolutionReportLoss,
									null, OneCardSolutionActivity.this);
				}

				public void onNegativeClick(View v) {
					mCustomDialog.dismiss();
				}
			});
			mCustomDialog.show();
			TextView tv = new TextView(this);
			// Builds the notice from cardNo, which is the card number InflaterData filled in.
			tv.setText(String.format(this.getResources().getString(
					R.string.text_report_loss_notice), cardNo));
			tv.setTextSize(16);
			tv.setTextColor(Color.rgb(99, 99, 99));
			mCustomDialog.setMContentView(tv);
			break;

		case R.id.btn_online_recharge:
			// Reset so that a choice made in an earlier recharge dialog does not carry over.
			ReAmount = 50;
			// 在线充值功能
			mCustomDialog = new CustomDialog(this, getResources().getString(
					R.string.text_online_recharge), getResources().getString(
					R.string.text_recharge), getResources().getString(
					R.string.store_close));
			mCustomDialog.setOnCDClickListener(new CustomDialog.OnCDClickListener() {
				public void onPositiveClick(View v) {
					if (mCardEntity == null) {
						return;
					}
					HashMap<String, Object> mParamMap = new HashMap<String, Object>();
					// For example, with canMoney 80 a choice of 100 shows the over-quota toast, 50
					// goes ahead, and a canMoney of 0 or less shows the quota-reached toast. Both
					// refusals close the dialog without a request.
					if (mCardEntity.getCanMoney() < ReAmount
							&& mCardEntity.getCanMoney() > 0) {
						// 超出可充值额度
						Toast.makeText(OneCardSolutionActivity.this,
								R.string.text_out_exceed_quota,
								Toast.LENGTH_SHORT).show();
						mCustomDialog.dismiss();
						return;
					} else if (mCardEntity.getCanMoney() <= 0) {
						// 已经超出充值上限
						Toast.makeText(OneCardSolutionActivity.this,
								R.string.text_exceed_quota, Toast.LENGTH_SHORT)
								.show();
						mCustomDialog.dismiss();
						return;
					}
					// Loading dialog 100 is removed in taskFinished, where the SaveServerOrder
					// reply also dismisses this confirm dialog.
					showDialogCustom(100);
					mParamMap.put("resourceType", 1);
					mParamMap.put("ecardMoney", ReAmount); // 充值金额
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_SaveServerOrder, mParamMap,
							OneCardSolutionActivity.this);
				}

				public void onNegativeClick(View v) {
					mCustomDialog.dismiss();
				}
			});
			mCustomDialog.show();
			View view = View.inflate(this, R.layout.view_online_recharge, null);
			// mCardEntity is null before the card info arrives. The resulting exception is caught,
			// and the label keeps its layout text.
			try {
				// 当日限额 可充值额度
				((TextView) view.findViewById(R.id.tv_lable)).setText(getString(
						R.string.text_today_quota, mCardEntity.getMaxMoney(),
						mCardEntity.getCanMoney()));
			} catch (Exception e) {

			}
			FlowRadioGroup rg = (FlowRadioGroup) view
					.findViewById(R.id.flow_radiogroup);
			rg.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
					// Any id not listed falls back to 50.
					switch (checkedId) {
					case R.id.rd_fifty:
						ReAmount = 50;
						break;
					case R.id.rd_one_hundred:
						ReAmount = 100;
						break;
					case R.id.rd_two_hundred:
						ReAmount = 200;
						break;
					case R.id.rd_five_hundred:
						ReAmount = 500;
						break;
					default:
						ReAmount = 50;
						break;
					}
				}
			});
			mCustomDialog.setMContentView(view);
			break;

		default:
			break;
		}
	}
	
	// 支付页面返回时的操作
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code ending with RESULT_OK is treated as a successful recharge. The steps
		// below match handler message 56.
		if(resultCode == RESULT_OK){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(
					OneCardSolutionActivity.this);
			builder.setMessage(R.string.text_recharge_success);
			builder.setPositiveButton(
					OneCardSolutionActivity.this.getString(
							R.string.confirm), null);
			builder.create().show();
			if (mCustomDialog != null) {
				mCustomDialog.dismiss();
			}

			HashMap<String, Object> mParamMap = new HashMap<String, Object>();
			mParamMap.put("code", 0); // code 为0 表示 去获取一卡通信息
			DataLoader
					.getInstance()
					.startTaskForResult(
							TaskType.TaskOrMethod_OneCardSolutionGetCard,
							mParamMap, OneCardSolutionActivity.this);
			if (mContent != null) {
				((FragmentRefreshListView) mContent).refreshList();
			} else {
				((FragmentRefreshListView) fmAllFragment)
						.refreshList();
			}
		}
	}
	
	/**
	 * Single-button notice whose dismissal also finishes the activity. Its text view exists only
	 * after onCreate, so setMessage is valid only after show().
	 */
	class NoticeDialog extends Dialog implements View.OnClickListener {
		private Button btnPos;
		private TextView tvMessage;
		private CustomDialog.OnCDClickListener listener;

		public NoticeDialog(Context context) {
			super(context, R.style.custom_dialog);
		}

		@Override
		protected void onCreate(Bundle savedInstatnceState) {
			// requestWindowFeature has to come before setContentView, or the window rejects the
			// feature.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.view_english_score_result_notice_dialog);
			this.btnPos = (Button) findViewById(R.id.btn_positive);
			this.btnPos.setOnClickListener(this);

			tvMessage = (TextView) findViewById(R.id.message);
		}

		public void setMessage(String message) {
			tvMessage.setText(message);
		}

		// 关闭提示时同时关闭页面
		@Override
		public void dismiss() {
			super.dismiss();
			// Every call to dismiss therefore closes the whole screen, not just the notice.
			OneCardSolutionActivity.this.finish();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_positive:
				// When a listener is set, the button does not call dismiss itself. The listeners
				// set in this class call finish on the activity instead.
				if (listener != null) {
					listener.onPositiveClick(v);
				} else {
					dismiss();
				}
				break;
			}
		}

		/**
		 * @param listener
		 *            the listener to set
		 */
		public void setOnCDClickListener(CustomDialog.OnCDClickListener listener) {
			this.listener = listener;
		}
	}

}
