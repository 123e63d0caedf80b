/*
 * Builds the newcomer enrolment page, whose list header shows the logged-in student's details,
 * report time, next step and reminder. One task loads mDataObj, and setHeaderViewData redraws the
 * header from it and from DataLoader's login state and user info. The mIsNeedRefresh flag controls
 * reloading. It is set in onCreate and after a login-state broadcast, and setColumn and onResume
 * act on it by starting a delayed refresh. onEnrolClick routes taps on the page's views to other
 * screens. Most of those taps need a login first, and several copy fields from mDataObj's
 * nextTache into the intent.
 */
package com.bellavo.gky.phaset;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DefineHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.bellavo.gky.OnlineConsultActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.WebViewActivity;
import com.bellavo.gky.phaset.data.Definds;
import com.bellavo.gky.phaset.newcomers.NewComersApplyforActivity;
import com.bellavo.gky.phaset.newcomers.NewcomersDormitoryCheckInActivity;
import com.bellavo.gky.phaset.newcomers.NewcomersInformBookActivity;
import com.bellavo.gky.phaset.newcomersgky.NewcomersCheckInBeforeGKYActivity;
import com.bellavo.gky.phaset.newcomersgky.NewcomersCheckInLiveGKYActivity;
import com.bellavo.gky.phaset.newcomersgky.ReportFormActivity;

import org.json.JSONObject;

public class FragmentEnrol extends PageListViewPullFragment {

	View mHeaderView;
	JSONObject mUserInfoObj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView.setRemoreable(false);
		mIsNeedRefresh = true;
	}

	public void setColumn(JSONObject column) {
		// Skips reloading once data exists unless a reload was flagged. Clearing the flag here
		// stops repeated calls from queuing more refreshes.
		if (!mIsNeedRefresh && mDataObj != null) return;
		mIsNeedRefresh = false;
		// The refresh runs 300 ms later, and the null check covers mListView being gone by then.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mListView != null) mListView.startRefresh();
			}
		}, 300);
	}

	public void setHeaderViewData() {
		if (mHeaderView == null) return;
		// Logged out: the list is shown with the login prompt, the old-student group is hidden,
		// and the method stops before reading any user or task data.
		if (!DataLoader.getInstance().isLogin()) {
			mListView.setVisibility(View.VISIBLE);
			mMainLayout.findViewById(R.id.group_old_student).setVisibility(View.GONE);
			mHeaderView.findViewById(R.id.group_unlogin).setVisibility(View.VISIBLE);
			mHeaderView.findViewById(R.id.group_usermsg).setVisibility(View.GONE);
			return;
		}
		mHeaderView.findViewById(R.id.group_unlogin).setVisibility(View.GONE);
		mHeaderView.findViewById(R.id.group_usermsg).setVisibility(View.VISIBLE);
		mUserInfoObj = DataLoader.getInstance().getUserInfoObj();
		if (mUserInfoObj != null) {
			// A missing isNew counts as false, so such users get the old-student group instead of
			// the list.
			if (!mUserInfoObj.optBoolean("isNew", false)) {
				mListView.setVisibility(View.GONE);
				mMainLayout.findViewById(R.id.group_old_student).setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				mMainLayout.findViewById(R.id.group_old_student).setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(mUserInfoObj.optString("gktx"), (ImageView) mHeaderView.findViewById(R.id.img_user), ImageLoaderConfigs.displayImageOptions);
			((TextView) mHeaderView.findViewById(R.id.tv_name)).setText(mUserInfoObj.optString("xm"));
			((TextView) mHeaderView.findViewById(R.id.tv_number)).setText(String.format(mActivity.getResources().getString(R.string.enrol_exam_number), mUserInfoObj.optString("lqh")));
			((TextView) mHeaderView.findViewById(R.id.tv_major)).setText(String.format(mActivity.getResources().getString(R.string.enrol_enroll_major), mUserInfoObj.optString("zymc")));
			String xxdm = DataLoader.getInstance().getUsetInfoKey("xxdm");
			// School code "3" reads its report time from a separate setting key
			String EnrolTime = "report_time";
			// If xxdm is "3", report time is read from z_report_time; any other code uses
			// report_time.
			if (xxdm.equalsIgnoreCase("3")) {
				EnrolTime = "z_report_time";
			}
			((TextView) mHeaderView.findViewById(R.id.tv_time)).setText(
					String.format(mActivity.getResources().getString(R.string.enrol_enroll_time), DataLoader.getInstance().getSettingConfigKey(EnrolTime)));
		}
		((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setText(String.format(mActivity.getResources().getString(R.string.enrol_enroll_next), ""));
		if (mDataObj != null && mDataObj.has("nextTache")) {
			JSONObject nextTache = mDataObj.optJSONObject("nextTache");
			if (nextTache != null) {
				// When finish is true, the transact group is swapped for the report-form group,
				// and the button becomes a link to review the completed check-in.
				if (nextTache.optBoolean("finish", false)) {
					mHeaderView.findViewById(R.id.group_transact).setVisibility(View.GONE);
					mHeaderView.findViewById(R.id.group_baodaodan).setVisibility(View.VISIBLE);
					mHeaderView.findViewById(R.id.tv_next_or_finish).setBackgroundResource(R.drawable.bg_enrol_finish);
					((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setTextColor(Color.parseColor("#2cc0bb"));
					((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setText(mActivity.getResources().getString(R.string.enrol_enroll_finish_check));
					mHeaderView.findViewById(R.id.tv_next_or_finish).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mActivity, NewcomersCheckInBeforeGKYActivity.class);
							if (mDataObj != null && mDataObj.has("nextTache")) {
								JSONObject nextTache = mDataObj.optJSONObject("nextTache");
								if (nextTache != null) {
									// isOpen picks the live check-in screen over the
									// before-check-in one. The finish flag is sent only when
									// nextTache exists.
									if (nextTache.optBoolean("isOpen", false)) {
										intent = new Intent(mActivity, NewcomersCheckInLiveGKYActivity.class);
									}
									intent.putExtra("finish", true);
								}
							}
							if (mDataObj != null && mDataObj.has("prompt")) {
								intent.putExtra("prompt", mDataObj.optString("prompt"));
							}
							startActivity(intent);
						}
					});
				} else {
					mHeaderView.findViewById(R.id.group_transact).setVisibility(View.VISIBLE);
					mHeaderView.findViewById(R.id.tv_next_or_finish).setBackgroundResource(R.drawable.bg_enrol_next);
					((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setTextColor(Color.parseColor("#de504f"));
					((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setText(String.format(mActivity.getResources().getString(R.string.enrol_enroll_next),
							nextTache.optString("name")));
					// Replaces any handler set while finish was true, so the button does nothing
					// in this state.
					mHeaderView.findViewById(R.id.tv_next_or_finish).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
				}
			}
		}
		// A prompt from the server replaces the default reminder text set in getHeaderView.
		if (mDataObj != null && mDataObj.has("prompt")) {
			((TextView) mHeaderView.findViewById(R.id.tv_reminder)).setText(
					Definds.getNotifySpannable(mActivity, String.format(mActivity.getResources().getString(R.string.enrol_enroll_reminder_gky), mDataObj.optString("prompt"))));
		}
	}

	@Override
	public void OnReMoreListener() {
	}

	@Override
	public void getHeaderView() {
		mHeaderView = ViewGroup.inflate(mActivity, R.layout.group_newphase_enrol_header, null);
		// Stays hidden until taskFinished shows it, so no empty header appears before the first
		// response.
		mHeaderView.setVisibility(View.GONE);
		((TextView) mHeaderView.findViewById(R.id.tv_reminder)).setText(Definds.getNotifySpannable(
				mActivity, mActivity.getResources().getString(R.string.enrol_enroll_reminder)));
		mListView.addHeaderView(mHeaderView);
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter();
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view,
			int position, long id) {
	}

	public void onEnrolClick(View v) {
		// This first switch is a login gate. group_subscribe and tv_login pass freely.
		// group_baodaodan opens the report form and then falls to the second switch's default,
		// which adds nothing. Every other id sends a logged-out user to login.
		switch (v.getId()) {
		case R.id.group_baodaodan:
			startActivity(new Intent(mActivity, ReportFormActivity.class));
			break;
		case R.id.group_subscribe:
		case R.id.tv_login:
			break;
		default:
			if (!DataLoader.getInstance().isLogin()) {
				gotoLogin();
				return;
			}
			break;
		}
		Intent intent = null;
		switch (v.getId()) {
		case R.id.group_notice:
			intent = new Intent(mActivity, WebViewActivity.class);
			intent.putExtra("isInformBook", true);
			break;
		case R.id.group_subscribe:
			intent = new Intent(mActivity, EnrolReservationActivity.class);
			intent.putExtra("title", mActivity.getResources().getString(R.string.enrol_enroll_subscribe));
			break;
		case R.id.group_flow:
			intent = new Intent(mActivity, NewcomersInformBookActivity.class);
			intent.putExtra("type", 3);
			break;
		case R.id.group_ip:
			// Without an ipUrl from the server, the tap is ignored.
			if (mDataObj == null || !mDataObj.has("ipUrl")) return;
			intent = new Intent(mActivity, WebViewActivity.class);
			intent.putExtra("title", mActivity.getResources().getString(R.string.enrol_enroll_ip));
			intent.putExtra("url", mDataObj.optString("ipUrl"));
			break;
		case R.id.tv_login:
			gotoLogin();
			return;
		case R.id.group_transact:
			// Mirrors the finish button's choice of screen but passes nextName instead of the
			// finish flag.
			intent = new Intent(mActivity, NewcomersCheckInBeforeGKYActivity.class);
			if (mDataObj != null && mDataObj.has("nextTache")) {
				JSONObject nextTache = mDataObj.optJSONObject("nextTache");
				if (nextTache != null) {
					if (nextTache.optBoolean("isOpen", false)) {
						intent = new Intent(mActivity, NewcomersCheckInLiveGKYActivity.class);
					}
					intent.putExtra("nextName", nextTache.optString("name"));
				}
			}
			if (mDataObj != null && mDataObj.has("prompt")) {
				intent.putExtra("prompt", mDataObj.optString("prompt"));
			}
			break;
		case R.id.group_onlineconsultant:
			intent = new Intent(mActivity, OnlineConsultActivity.class);
			intent.putExtra("resourceType", 14);
			intent.putExtra("typeNum", DefineHandler.QAType_RXBL);
			break;
		case R.id.group_guide:
			intent = new Intent(mActivity, NewcomersInformBookActivity.class);
			intent.putExtra("type", 2);
			break;
		case R.id.group_instructions:
			intent = new Intent(mActivity, NewcomersInformBookActivity.class);
			intent.putExtra("type", 5);
			break;
		case R.id.group_map:
			intent = new Intent(mActivity, NewcomersInformBookActivity.class);
			intent.putExtra("type", 4);
			break;
		case R.id.group_apply:
			intent = new Intent(mActivity, NewComersApplyforActivity.class);
			intent.putExtra("title", mActivity.getResources().getString(R.string.enrol_enroll_apply));
			break;
		case R.id.group_getkey:
			intent = new Intent(mActivity, NewcomersDormitoryCheckInActivity.class);
			if (mDataObj != null && mDataObj.has("nextTache")) {
				JSONObject nextTache = mDataObj.optJSONObject("nextTache");
				if (nextTache != null) {
					intent.putExtra("isOpen", nextTache.optBoolean("isOpen"));
					intent.putExtra("outside", 1);
					intent.putExtra("nextName", nextTache.optString("name"));
				}
			}
			intent.putExtra("title", getString(R.string.enrol_dormitory_check_in_title));
			// Reads xxdm from the mUserInfoObj loaded by setHeaderViewData. Code 2 and code 3 each
			// send their own code extra, and other codes send none.
			if (mUserInfoObj.optInt("xxdm") == 2) {
				intent.putExtra("code", "ZDY_014");
			}
			if (mUserInfoObj.optInt("xxdm") == 3) {
				intent.putExtra("code", "ZDY_023");
			}
			break;
		default:
			break;
		}
		if (intent != null) mActivity.startActivity(intent);
	}

	@Override
	public void OnRefreshListener() {
		// The response arrives in taskFinished under TaskOrMethod_NewcomersEnrollist.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_NewcomersEnrollist, DataLoader.getInstance().getNewcomersEnrollist(2), this);
	}

	@Override
	protected void onReceive(String action) {
		super.onReceive(action);
		// Only flags a reload; the fetch itself starts on the next onResume.
		if (action.equalsIgnoreCase("LoginStateChange")) {
			mIsNeedRefresh = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The header is redrawn on each resume, so login or logout elsewhere shows before any new
		// data arrives.
		setHeaderViewData();
		// A flagged reload starts 200 ms later. Otherwise complete() stops any refresh indicator
		// left running.
		if (mIsNeedRefresh) {
			if (mListView != null) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mListView.startRefresh();
					}
				}, 200);
			}
		} else {
			if (mListView != null) {
				mListView.complete();
			}
		}
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isTimeOut) {
		super.taskFinished(type, result, isTimeOut);
		// The header is shown and loading ends for every outcome, including failures.
		if (mHeaderView != null) mHeaderView.setVisibility(View.VISIBLE);
		if (mListView != null) {
			mListView.complete();
		}
		removeDialogCustom();
		// Null and Error results end silently. Any other non-JSON result still redraws the header
		// from the previous mDataObj.
		if (result == null) return;
		if (result instanceof Error) {
			return;
		}
		switch (type) {
		case TaskOrMethod_NewcomersEnrollist:
			if (result instanceof JSONObject) {
				mDataObj = (JSONObject) result;
			}
			setHeaderViewData();
			break;
		default:
			break;
		}
	}
}
