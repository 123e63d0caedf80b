/*
 * Shows a tip that the item in the inherited name is still unpaid, with a button to move on. If
 * the intent carries current_item_code, DefineHandler maps it to a type. Type_GK_003 fetches the
 * profession list and Type_GK_004 the room list, and all_view stays hidden until taskFinished puts
 * the reply's intro in tvIntro. Tapping payTv opens TuitionFeeActivity or ProfessionSeleteActivity
 * according to the inherited code, passes the inherited object as the "item" extra, and closes
 * this page.
 */
package com.bellavo.gky.phaset.newcomersgky;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priledor.NewcomersInformation;
import com.model.DefineHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;
import com.bellavo.gky.R;

import org.json.JSONObject;

/**
 * 缴纳学费的提示页
 */
public class TipActivity extends NewcomersBaseActiviy {
	private TextView payTv;
	private NewcomersInformation studentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuition_fee_tip);
		// The title is replaced only when the extra is non-empty; otherwise it is left as it is.
		if (!Utils.isTextEmptyNull(getIntent().getStringExtra(
				"current_item_name"))) {
			setTitleText(getIntent().getStringExtra("current_item_name"));
		}
		initView();
	}

	private void initView() {
		if (!Utils.isTextEmptyNull(getIntent().getStringExtra(
				"current_item_code"))) {
			// Hidden only when a code is given. Without one, all_view is not touched here and no
			// request is sent.
			findViewById(R.id.all_view).setVisibility(View.GONE);
			switch (DefineHandler.getNewcomersType(getIntent().getStringExtra(
					"current_item_code"))) {
			case Type_GK_003:
				showDialogCustom(1001);
				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_GKY_EnrolProfessionList, null,
						this);
				break;
			case Type_GK_004:
				showDialogCustom(1001);
				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_GKY_EnrolRoomList, null, this);
				break;

			// Other types send no request, so all_view stays hidden.
			default:
				break;
			}
		}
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
				getString(R.string.department), mUserInfoObj.optString("yxmc"))));
		studentView.setPicture(DataLoader.getInstance()
				.getUsetInfoKey("gktx"));
		((TextView) findViewById(R.id.tvInfo)).setText(String.format(
				getString(R.string.un_pay_tuition), name));
		payTv = (TextView) findViewById(R.id.payTv);
		payTv.setText(String.format(getString(R.string.goto_tuition_pay), name));

		this.payTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payTv:
			// The switch uses the inherited code, not the intent extra. Any code other than these
			// two opens nothing, but the page still finishes.
			switch (code) {
			case "GK_002":// 学费缴纳
				startActivity(new Intent(this, TuitionFeeActivity.class)
						.putExtra("item", object.toString()));
				break;
			case "GK_003":// 专业分流
				startActivity(new Intent(this, ProfessionSeleteActivity.class)
						.putExtra("item", object.toString()));
				break;

			default:
				break;
			}
			finish();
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

		// Errors appear in a message dialog. The return skips the final reveal, so all_view stays
		// hidden.
		if (result instanceof Error) {
			Utils.showMsgDialog(TipActivity.this, null,
					((Error) result).getMessage());
			return;
		}
		switch (type) {
		// 获取专业列表
		case TaskOrMethod_GKY_EnrolProfessionList:
			if (result instanceof JSONObject) {
				JSONObject rootObject = (JSONObject) result;
				// The profession reply nests intro under "info", while the room reply below reads
				// intro from the root object.
				JSONObject dataObject = rootObject.optJSONObject("info");
				if (dataObject != null)
					((TextView) findViewById(R.id.tvIntro)).setText(dataObject
							.optString("intro"));
			}
			break;
		// 获取寝室列表
		case TaskOrMethod_GKY_EnrolRoomList:
			if (result instanceof JSONObject) {
				JSONObject rootObject = (JSONObject) result;
				((TextView) findViewById(R.id.tvIntro)).setText(rootObject
						.optString("intro"));
			}
			break;
		default:
			break;
		}
		// Reached for every non-null, non-Error reply, even one without an intro.
		findViewById(R.id.all_view).setVisibility(View.VISIBLE);
	}
}
