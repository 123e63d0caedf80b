/*
 * Shows the newcomer's fee breakdown and total and starts online payment. onCreate fills the
 * student card, hides llAllview and requests payment info. taskFinished stores the reply's info
 * object in mInfoObj, fills the intro, total and item list, styles payTv by the inherited status,
 * and reveals llAllview. The adapter reads mDataArr directly, so rows appear only after the item
 * array is stored and notifyDataSetChanged runs. payTv gets its click listener only when status is
 * 0, and the click uses mInfoObj's orderNum to open PayWebActivity.
 */
package com.bellavo.gky.phaset.newcomersgky;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ListViewForScrollView;
import com.priledor.NewcomersInformation;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.bellavo.gky.R;
import com.bellavo.gky.pay.PayConfigs;
import com.bellavo.gky.pay.PayWebActivity;
import com.bellavo.gky.store.groupbuy.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 缴纳学费
 */
public class TuitionFeeActivity extends NewcomersBaseActiviy {
	private TextView payTv;
	private NewcomersInformation studentView;
	private ListViewForScrollView listView;
	private LinearLayout feeLl;
	private ContentAdapter mAdapter;
	/**
	 * Fee items from info.item; null until a payment reply carries them.
	 */
	private JSONArray mDataArr;
	private FrameLayout llAllview;
	/** 缴费信息(paymentInfo 的 info) */
	private JSONObject mInfoObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuition_fee);
		setTitleText(name);
		initView();

		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_GKY_EnrolPaymentInfo, null, this);
	}

	private void initView() {
		this.llAllview = (FrameLayout) this.findViewById(R.id.llAllview);
		// Hidden until the payment reply has filled the page.
		llAllview.setVisibility(View.GONE);
		studentView = (NewcomersInformation) findViewById(R.id.studentInfoView);

		studentView.setNextStepVisibility();
		studentView.setFirstText(mUserInfoObj.optString("xm"));
		studentView.setSecondText(String.format(
				getString(R.string.enrol_exam_number),
				mUserInfoObj.optString("lqh")));
		studentView.setThirdText(String.format(
				getString(R.string.enrol_inform_specialty),
				mUserInfoObj.optString("zymc")));
		studentView.setFourthText(String.format(String.format(
				getString(R.string.enrol_inform_time), DataLoader
						.getInstance().getSettingConfigKey(key))));
		studentView.setPicture(DataLoader.getInstance()
				.getUsetInfoKey("gktx"));
		payTv = (TextView) findViewById(R.id.payTv);
		feeLl = (LinearLayout) findViewById(R.id.feeLl);
		listView = (ListViewForScrollView) findViewById(R.id.list_view);
		listView.setAdapter(mAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				// A null or empty array reports zero rows, so getView is not asked for any
				// position before data arrives.
				if (mDataArr != null && mDataArr.length() > 0) {
					return mDataArr.length();
				}
				return 0;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public JSONObject getItem(int position) {
				if (mDataArr != null && mDataArr.length() > 0) {
					return mDataArr.optJSONObject(position);
				}
				return null;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				// Recycled rows reuse the ViewHolder kept in the view's tag instead of looking up
				// their children again.
				if (convertView == null) {
					convertView = View.inflate(TuitionFeeActivity.this,
							R.layout.listcell_tuition_fee, null);
					holder = new ViewHolder();
					holder.textView = (TextView) convertView
							.findViewById(R.id.tvInfo);
					holder.bottomline = convertView
							.findViewById(R.id.bottomline);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				JSONObject jsonObject = getItem(position);
				// Utils here is the groupbuy formatter, not com.util.Utils. A missing price
				// reaches it as NaN from optDouble, and the row reads name, a colon, the price and
				// the yuan string.
				String price = Utils.doubleFormatOne(TuitionFeeActivity.this,
						jsonObject.optDouble("price"));
				holder.textView.setText(jsonObject.optString("name") + "："
						+ price + getString(R.string.yuan));
				// Only the last row hides its divider; with 3 items, position 2 hides it.
				if (position == mDataArr.length() - 1) {
					holder.bottomline.setVisibility(View.GONE);
				} else {
					holder.bottomline.setVisibility(View.VISIBLE);
				}
				return convertView;
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payTv:
			// Before a reply sets mInfoObj, taps do nothing.
			if (mInfoObj == null) break;
			// The inherited isOpen flag blocks payment before any style change.
			if(isOpen){
				Toast.makeText(this, "迎新日当天不能在线办理", Toast.LENGTH_SHORT).show();
				return;
			}
			
			//将按钮背景改为确认样式
			payTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_confirm));
			feeLl.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_confirm));
			// 用缴费信息中的订单号进入支付页面(学费)
			PayWebActivity.startPayServer(this, PayConfigs.PAY_TYPE_GOODS_SCHOOL_FEE, mInfoObj.optString("orderNum"),
					String.valueOf(PayConfigs.PAY_TYPE_GOODS_SCHOOL_FEE), "9");
			break;

		default:
			break;
		}
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean netSuc) {
		super.taskFinished(type, result, netSuc);
		removeDialogCustom();

		if (result == null) {
			return;
		}

		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}

		switch (type) {
		// 获取缴费信息
		case TaskOrMethod_GKY_EnrolPaymentInfo:
			if (result instanceof JSONObject) {
				JSONObject rootObject = (JSONObject) result;
				JSONObject dataObject = rootObject.optJSONObject("info");
				// Stored even when null, so a reply without info also turns later taps into
				// no-ops.
				mInfoObj = dataObject;
				if (dataObject != null)
					((TextView) findViewById(R.id.tvContraduce)).setText(dataObject
							.optString("intro"));
				// The total uses the same formatter as the rows. A missing info object passes NaN.
				String totalMoney = Utils.doubleFormatOne(this,
						dataObject == null ? Double.NaN : dataObject.optDouble("totalMoney"));
				((TextView) findViewById(R.id.totalMoney)).setText(totalMoney);
				payTv.setText(String.format(
						getString(R.string.pay_online_study), totalMoney));
				// The list is replaced and redrawn only when "item" is present.
				if (dataObject != null && dataObject.has("item")) {
					mDataArr = dataObject.optJSONArray("item");
					mAdapter.notifyDataSetChanged();
				}
				// Status 0 gives the red style and enables the click. Status 1 gives the confirm
				// style and the finished text without a listener. Any other value changes neither.
				if(status==0){
					feeLl.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_shape));
					payTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_shape));
					payTv.setOnClickListener(this);
				}
				if(status==1){
					feeLl.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_confirm));
					payTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_confirm));
					payTv.setText(getString(R.string.payment_finish));
				}
				// Revealed for any JSONObject reply, even one without info.
				llAllview.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	private class ViewHolder {
		private View bottomline;
		private TextView textView;
	}
}
