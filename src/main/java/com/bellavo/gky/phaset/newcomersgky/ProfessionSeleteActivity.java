/*
 * Lets a newcomer pick a profession from a list sent by the server, submit it, and then polls
 * until the choice is processed. onCreate fills the student card from the inherited mUserInfoObj
 * and requests the profession list. taskFinished stores that list in mDataArr and branches on its
 * status field to show either the selection buttons or the status frame. Choosing in the popup
 * sets mPosition and mProfessionCode, which submit needs before it confirms and sends the code.
 * After a confirm, or while the reply's status is 0 or 2, the list request is reissued through the
 * inherited mHandler.
 */
package com.bellavo.gky.phaset.newcomersgky;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.MsgDialog;
import com.priledor.NewcomersInformation;
import com.model.EventManager;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 迎新专业分流
 *
 */
public class ProfessionSeleteActivity extends NewcomersBaseActiviy {
	// 专业集合
	private JSONArray mDataArr;
	/**
	 * Index into mDataArr of the chosen entry; -1 means nothing chosen yet, which submit rejects.
	 */
	private int mPosition = -1;
	/**
	 * ZYDM code taken from the same entry as mPosition and sent on confirm.
	 */
	private String mProfessionCode;
	private NewcomersInformation studentView;
	/**
	 * Last status read from a list reply; it stays -1 until a reply carries "status".
	 */
	private int mStatus = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profession_selete);
		setTitleText(name);
		initView();
		// The loading dialog opened here is closed at the start of taskFinished for every reply.
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_GKY_EnrolProfessionList, null, this);

		// The handler is stored in the inherited mHandler, which getProfessionListStatus posts its
		// delayed requests on.
		EventManager.getInstance().setHandlerListenner(
				mHandler = new Handler());
	}

	private void initView() {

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
		((TextView) findViewById(R.id.tvProfession)).setText(String.format(
				getString(R.string.profession_name),
				mUserInfoObj.optString("zymc")));
		findViewById(R.id.tvSlect).setOnClickListener(this);
		findViewById(R.id.tvSubmit).setOnClickListener(this);
	}
	
	/**
	 * 控制流向的显示
	 */
	public void setViewVisibility(boolean isShow){
		// Callers pass true while a choice is still possible (status -1 or 3) and false once it is
		// settled (status 1), where llWaysSelect replaces the two buttons.
		if(isShow){
			findViewById(R.id.tvSlect).setVisibility(View.VISIBLE);
			findViewById(R.id.tvSubmit).setVisibility(View.VISIBLE);
			findViewById(R.id.llWaysSelect).setVisibility(View.GONE);
			
		}else{
			findViewById(R.id.tvSlect).setVisibility(View.GONE);
			findViewById(R.id.tvSubmit).setVisibility(View.GONE);
			findViewById(R.id.llWaysSelect).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 选择专业
		case R.id.tvSlect:
			// mDataArr stays null until a list reply carries "item", so taps before then do
			// nothing.
			if (mDataArr != null && mDataArr.length() > 0) {
				showSeletePopuwindow((TextView) view, mDataArr, "ZYMC");
				setOnOptionsSelectLister(new OptionsSelectLister() {

					@Override
					public void onSelectListee(int position, String item) {
						// Index and code come from the same array, so they always name one entry.
						// A later poll that replaces mDataArr makes the index refer to the new
						// array.
						mPosition = position;
						mProfessionCode = mDataArr.optJSONObject(position)
								.optString("ZYDM");
					}
				});
			}
			break;
		// 确认提交所选专业
		case R.id.tvSubmit:
			// The inherited isOpen flag blocks submission before the selection is even checked.
			if(isOpen){
				Toast.makeText(this, "迎新日当天不能在线办理", Toast.LENGTH_SHORT).show();
				return;
			}
			if (mPosition == -1) {
				Toast.makeText(this, "请选择专业", Toast.LENGTH_SHORT).show();
				return;
			}
			// The chosen ZYMC name is wrapped in a font tag between two string resources to form
			// the dialog message.
			StringBuffer buffer = new StringBuffer();
			buffer.append(getString(R.string.profession_content_1));
			buffer.append("<font color='#DE504F'>");
			buffer.append(mDataArr.optJSONObject(mPosition).optString("ZYMC"));
			buffer.append("</font>");
			buffer.append(getString(R.string.profession_content_2));
			Utils.showTipsDialog(ProfessionSeleteActivity.this,
					getString(R.string.profession_aways), buffer.toString(),
					getString(R.string.cancel), getString(R.string.confirm),
					new MsgDialog.LeftBtnClickListener() {

						@Override
						public void onClick() {

						}
					}, new MsgDialog.RightBtnClickListener() {

						@Override
						public void onClick() {
							// Confirm reopens the loading dialog and sends mProfessionCode through
							// enrolProfessionBeSure. The reply arrives in the
							// EnrolProfessionBeSure case.
							showDialogCustom(1001);
							DataLoader
									.getInstance()
									.startTaskForResult(
											TaskType.TaskOrMethod_GKY_EnrolProfessionBeSure,
											DataLoader
													.getInstance()
													.enrolProfessionBeSure(
															mProfessionCode),
											ProfessionSeleteActivity.this);
						}
					});
		}
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean netSuc) {
		super.taskFinished(type, result, netSuc);
		removeDialogCustom();

		// A null or Error reply schedules no further request, so any polling ends here.
		if (result == null) {
			return;
		}

		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}

		switch (type) {
		// 获取专业列表
		case TaskOrMethod_GKY_EnrolProfessionList:
			if (result instanceof JSONObject) {
				JSONObject rootObject = (JSONObject) result;
				JSONObject dataObject = rootObject.optJSONObject("info");
				// With no "info" object, the screen and mStatus are left as they were.
				if (dataObject == null) break;
				((TextView) findViewById(R.id.tvWays)).setText(String.format(
						getString(R.string.profession_ways),
						dataObject.optString("zyfx")));
				((TextView) findViewById(R.id.tvClasses)).setText(String
						.format(getString(R.string.your_class),
								dataObject.optString("bjmc")));
				((TextView) findViewById(R.id.tvIntro)).setText(dataObject
						.optString("intro"));

				// "item" replaces the list only when present, so a poll reply without it keeps the
				// current list.
				if (dataObject.has("item")) {
					mDataArr = dataObject.optJSONArray("item");
				}
				if (dataObject.has("status")) {
					mStatus = dataObject.optInt("status");
					switch (mStatus) {
					case -1:
						findViewById(R.id.fl_dealStatus).setVisibility(View.GONE);
						setViewVisibility(true);
						break;
					case 0:
					case 2:
						// 处理中，稍后重新查询状态
						findViewById(R.id.fl_dealStatus).setVisibility(View.VISIBLE);
						getProfessionListStatus();
						break;
					case 1:
						findViewById(R.id.fl_dealStatus).setVisibility(View.GONE);
						setViewVisibility(false);
						break;
					case 3:
						findViewById(R.id.fl_dealStatus).setVisibility(View.GONE);
						setViewVisibility(true);
						Utils.showMsgDialog(this, null, getString(R.string.dealFailed));
						break;
					}
				}
			}
			break;
		// 确认专业
		case TaskOrMethod_GKY_EnrolProfessionBeSure:
			// The confirm reply's content is not read. Any non-null, non-Error result shows the
			// status frame and starts polling, and the list replies then decide the layout.
			findViewById(R.id.fl_dealStatus).setVisibility(View.VISIBLE);
			getProfessionListStatus();
			break;
		default:
			break;
		}
	}

	private void getProfessionListStatus() {
		// Posts one list request after 5 * 1000 = 5000 ms. Another is posted only if that reply
		// again has status 0 or 2.
		this.mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_GKY_EnrolProfessionList, null,
						ProfessionSeleteActivity.this);
			}
		}, 5 * 1000);

	}
}
