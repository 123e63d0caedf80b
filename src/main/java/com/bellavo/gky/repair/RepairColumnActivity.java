/*
 * Shows the repair home screen. It loads the user's in-progress repair order, the common questions
 * and the room info, and shows them with a step bar. Taps go to the order list, the order detail,
 * the questions screen or a new repair request. Loading starts in onCreate and again whenever an
 * event with what 61 arrives. Each load hides the content and shows a progress dialog until
 * taskFinished fills the views. Starting a new request takes two steps: a tap sets mRepairType and
 * asks the server whether an order still awaits review, and only a false answer opens the apply
 * screen with the room data cached from the last home load.
 */
package com.bellavo.gky.repair;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.MyStepGroupView;
import com.model.DefineHandler;
import com.model.EventManager;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.OnlineConsultActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.view.AlertDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**宿舍报修主页*/
public class RepairColumnActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * refreshStatus gets 1, 2 or 3 for known order statuses and 0 for the rest, so the highlighted
	 * step follows each home load.
	 */
	private MyStepGroupView mStepBar;
	/**
	 * Null until a home load returns records; the order card tap does nothing while this is null
	 * or has no id.
	 */
	private JSONObject mRecords; // 处理中的工单
	/**
	 * Read from the launching intent's type extra and forwarded unchanged to every screen opened
	 * from here.
	 */
	public String mType; // 我的宿舍报修1，企业报修2,IT维修3,

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_column);
		setTitleText(getString(R.string.repair_column));
		initView();
		initData();
		// The handler is registered with the shared EventManager and also kept in mHandler; only
		// what == 61 is acted on, re-running initData so the screen shows the changed repair data.
		EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 报修数据变动后刷新
				if (msg.what == 61) {
					initData();
				}
			};
		});
	}

	private void initView() {
		mType = getIntent().getStringExtra("type");
		findViewById(R.id.fl_more).setOnClickListener(this);
		findViewById(R.id.ll_recordInfo).setOnClickListener(this);
		findViewById(R.id.fl_commonProble).setOnClickListener(this);
		findViewById(R.id.rl_dormitory_repair).setOnClickListener(this);
		findViewById(R.id.rl_publish_repair).setOnClickListener(this);

		String[] repair_status = getResources().getStringArray(R.array.repair_status);
		mStepBar = (MyStepGroupView) findViewById(R.id.stepBar);
		Resources resource = getResources();
		mStepBar.setStatusView(this, repair_status, resource.getDrawable(R.drawable.shape_circle_green),
				resource.getDrawable(R.drawable.shape_circle_gray), getResources().getColor(R.color.green2c),
				getResources().getColor(R.color.space_color), getResources().getColor(R.color.color33), getResources()
						.getColor(R.color.space_color));
		// Initial step shown before any data arrives; each successful home load overwrites it.
		mStepBar.refreshStatus(2);
	}

	private void initData() {
		// The whole content stays hidden until a JSONObject home result makes all_view visible
		// again; an error or message result leaves it hidden.
		findViewById(R.id.all_view).setVisibility(View.GONE);
		showDialogCustom(1001);
		// No params; the result comes back through taskFinished as TaskOrMethod_GKY_RepairHome.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_RepairHome, null, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_more:// 更多
			startActivity(new Intent(this, ApplyListActivity.class).putExtra("type", mType));
			break;
		case R.id.ll_recordInfo:// 跳转到工单详情
			if (mRecords != null && mRecords.has("id")) {
				Intent intent = new Intent(this, RepairDetailActivity.class);
				intent.putExtra("orderId", mRecords.optString("id"));
				intent.putExtra("type", mType);
				startActivity(intent);
			}
			break;
		case R.id.fl_commonProble:// 常见问题
			Intent intent = new Intent(this, OnlineConsultActivity.class);
			intent.putExtra("resourceType", 14);// 14为常见问题的问答
			intent.putExtra("typeNum", DefineHandler.QAType_ZXBX);
			startActivity(intent);
			break;
		case R.id.rl_dormitory_repair:// 宿舍维修
			// The repair type is remembered here because the apply screen opens later, only after
			// the review check answers in taskFinished.
			mRepairType = 1;
			inspectionReview();
			break;
		case R.id.rl_publish_repair:// 公共报修
			mRepairType = 2;
			inspectionReview();
			break;
		}
	}

	/**
	 * roomId and room start empty and keep the values from the latest home load that had them;
	 * they reach the apply screen as roomId and address.
	 */
	private int mRepairType;
	private String roomId = "";
	private String room = "";

	/** 判断是否有需要评论的工单 */
	private void inspectionReview() {
		showDialogCustom(1001);
		// Answers in taskFinished as TaskOrMethod_GKY_RepairInspectionReview, which decides
		// between the review dialog and the apply screen.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_RepairInspectionReview, null, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object data, boolean isLocalData) {
		super.taskFinished(taskType, data, isLocalData);
		// The dialog is dismissed before any check, so it also closes on a null result.
		removeDialogCustom();
		if (data == null) {
			return;
		}
		// Error, Exception and String results only show a toast and never reach the task switch.
		if (data instanceof Error) {
			Toast.makeText(this, ((Error) data).getMessage(), Toast.LENGTH_SHORT).show();
		} else if (data instanceof Exception) {
			Toast.makeText(this, ((Exception) data).getMessage(), Toast.LENGTH_SHORT).show();
		} else if (data instanceof String) {
			Toast.makeText(this, (String) data, Toast.LENGTH_SHORT).show();
		} else {
			switch (taskType) {
			case TaskOrMethod_GKY_RepairHome:
				if (data instanceof JSONObject) {
					final JSONObject object = (JSONObject) data;
					// A records value that serializes to {} counts as no order, the same as a
					// missing key.
					if (object.has("records") && !object.optJSONObject("records").toString().equalsIgnoreCase("{}")) {
						findViewById(R.id.rl_noData).setVisibility(View.GONE);
						findViewById(R.id.ll_recordInfo).setVisibility(View.VISIBLE);
						findViewById(R.id.stepBar).setVisibility(View.VISIBLE);
						findViewById(R.id.undo_marker_tv).setVisibility(View.GONE);
						// Stays 0 for status 8 and for any status not listed, such as 7.
						int repairStatus = 0;
						mRecords = object.optJSONObject("records");
						((TextView) findViewById(R.id.tvRepairTitle)).setText(mRecords.optString("faultTitle"));
						((TextView) findViewById(R.id.tvRepairRoom)).setText(String.format(
								getString(R.string.groupbuy_address), mRecords.optString("room")));
						((TextView) findViewById(R.id.tvRepairContent)).setText(String.format(
								getString(R.string.repair_question), mRecords.optString("faultRemark")));
						// 维修状态 0:未评价，1：已评价 2:待维修 3:挂单 5：待验收 6:已完成 8:撤销
						switch (mRecords.optInt("repairStatus")) {
						// Codes 0 to 4 map to step 1, 5 to step 2 and 6 to step 3; for example
						// repairStatus 5 lights step 2, while 8 keeps step 0 and shows the undo
						// marker.
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
							repairStatus = 1;
							break;
						case 5:
							repairStatus = 2;
							break;
						case 6:
							repairStatus = 3;
							break;
						case 8:
							findViewById(R.id.undo_marker_tv).setVisibility(View.VISIBLE);
							break;
						}
						mStepBar.refreshStatus(repairStatus);
					} else {
						findViewById(R.id.rl_noData).setVisibility(View.VISIBLE);
						findViewById(R.id.ll_recordInfo).setVisibility(View.GONE);
						findViewById(R.id.stepBar).setVisibility(View.GONE);
					}
					if (object.has("qa")) {
						JSONArray qaJsonArray = object.optJSONArray("qa");
						if (qaJsonArray != null && qaJsonArray.length() > 0) {
							List<JSONObject> qaArray = Utils.jsonArrayToList(qaJsonArray);
							StringBuilder builder = new StringBuilder();
							// Entries are numbered from 1, one per line; two entries named A and B
							// give "1.A\n2.B\n".
							for (int i = 0; i < qaArray.size(); i++) {
								JSONObject obj = qaArray.get(i);
								builder.append((i + 1) + "." + obj.optString("name") + "\n");
							}
							((TextView) findViewById(R.id.tvCommonProble)).setText(builder.toString());
						}
					}
					if (object.has("roomId")) {
						roomId = object.optString("roomId");
					}
					if (object.has("room")) {
						room = object.optString("room");
					}
					findViewById(R.id.all_view).setVisibility(View.VISIBLE);
				}
				break;
			case TaskOrMethod_GKY_RepairInspectionReview:
				if (data instanceof JSONObject) {
					final JSONObject object = (JSONObject) data;
					if (object.has("items")) {
						// A true items value means an order still awaits review: a one-button
						// dialog sends the user to that order's detail page instead of the apply
						// screen.
						if (object.optBoolean("items")) {
							AlertDialog fBuyDialog = new AlertDialog(mContext);
							fBuyDialog.setTitle("提示语：");
							fBuyDialog.setMessage("请完成未评价的订单后再下单");
							fBuyDialog.setBtnNoVisVisible(false);
							fBuyDialog.setConfimStr(getString(R.string.confirm));
							fBuyDialog.setListener(new AlertDialog.onClickListener() {

								@Override
								public void confirmClick(AlertDialog dialog) {
									dialog.dismiss();
									// 去评论页面
									Intent intent = new Intent(mContext, RepairDetailActivity.class);
									// ordersId is read as an int and turned into a string, so a
									// missing ordersId sends "0".
									intent.putExtra("orderId", String.valueOf(object.optInt("ordersId")));
									intent.putExtra("type", mType);
									startActivity(intent);
								}

								@Override
								public void cancelClick(AlertDialog dialog) {
									dialog.dismiss();
								}
							});
							fBuyDialog.show();
						} else {
							// Passes the type chosen by the tapped button and the room cached from
							// the last home load; if no load set them, both are empty strings.
							startActivity(new Intent(mContext, RepairApplyActivity.class).putExtra("repairType",
									mRepairType).putExtra("type", mType).putExtra("address", room)
									.putExtra("roomId", roomId));
						}
					}
				}
				break;
			}
		}
	}

}
