/*
 * Shows a newcomer's on-site check-in screen as a pull-to-refresh list whose only content is a
 * header holding the student's info card and two stacks of step rows. Each refresh hides and
 * empties that header and asks DataLoader for the enrol list. taskFinished stores the returned
 * "items" array and "nextTache" object in fields, and initView then rebuilds the header from them.
 * Tapping a row maps its code to a detail activity started with request code 12010. A RESULT_OK
 * coming back from such an activity triggers a new refresh, so the rows show the updated
 * completion status.
 */
package com.bellavo.gky.phaset.newcomers;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.NewcomersInformation;
import com.priledor.PullToRefreshListView;
import com.model.DefineHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *入校教务办理
 */
public class NewcomersCheckInLiveActivity extends BaseActivity {
	/**
	 * Its adapter reports zero rows, so the header added in initListView is all this list
	 * displays; the widget supplies the pull gesture and the startRefresh/complete pair.
	 */
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Inflated once in initListView and reused across refreshes; onRefresh empties its two step
	 * layouts and initView fills them again, so anything else added to those layouts must be
	 * cleared the same way.
	 */
	private View headView;
	private NewcomersInformation information;
	/**
	 * mUserInfoObj is re-read from DataLoader on every initView; nextObj holds the last
	 * "nextTache" object and is kept when a response lacks that key.
	 */
	private JSONObject mUserInfoObj,nextObj;
	/**
	 * Last "items" array received; it is kept across failed refreshes so the null and Error paths
	 * in taskFinished can redraw the same rows.
	 */
	private JSONArray mJsonArrLive;
	/**
	 * Reset to 0 at the start of the row loop in initView and incremented once per isReport 1 row,
	 * so after a rebuild it equals the rows added to layout_live_step.
	 */
	private int count = 0;//事物办理下标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_enrol_list_before);
		// initListView itself starts the first refresh, so data loading begins during onCreate,
		// before the title is set.
		initListView();
		setTitleText(R.string.enrol_enroll_step_handle);

	}

	/**
	 * Wires the list in order: the empty adapter, the refresh listener, then the hidden header,
	 * and finally the first load.
	 */
	private void initListView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv);
		// Zero rows and null views: with a count of 0 the list never asks getView for a data row,
		// so only the header is shown.
		pullToRefreshListView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}
		});

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Hiding all_view and removing every row first matters because initView only
				// appends; without the removeAllViews calls each refresh would duplicate both step
				// lists.
				headView.findViewById(R.id.all_view).setVisibility(View.GONE);
				((LinearLayout) headView.findViewById(R.id.layout_live_step)).removeAllViews();
				((LinearLayout) headView.findViewById(R.id.layout_other_step)).removeAllViews();
				// Starts the enrol-list request with argument 1 and this activity as the callback
				// target; the answer arrives in taskFinished as TaskOrMethod_NewcomersEnrollist.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_NewcomersEnrollist, DataLoader.getInstance().getNewcomersEnrollist(1), NewcomersCheckInLiveActivity.this);
			}
		});

		// onRefresh dereferences headView, so it is assigned here before startRefresh below; the
		// header stays hidden until taskFinished makes all_view visible.
		headView = LayoutInflater.from(this).inflate(R.layout.activity_newcomers_check_in_live, null);
		headView.findViewById(R.id.all_view).setVisibility(View.GONE);
		pullToRefreshListView.addHeaderView(headView);

		// Triggers the first load through the same onRefresh path a pull gesture uses.
		pullToRefreshListView.startRefresh();
	}

	private void initData() {
	}

	/**
	 * Fills the header from mUserInfoObj, nextObj and mJsonArrLive; it is called only from
	 * taskFinished, after onRefresh has emptied the step layouts.
	 */
	private void initView(){
		information = (NewcomersInformation) headView.findViewById(R.id.information);
		mUserInfoObj = DataLoader.getInstance().getUserInfoObj();
		// Without a user info object the card texts, left button and barcode are skipped, but the
		// step rows below are still built.
		if(mUserInfoObj != null){
			information.setFirstText(mUserInfoObj.optString("xm"));
			information.setSecondText(String.format(getString(R.string.enrol_inform_book_number), mUserInfoObj.optString("lqh")));
			information.setThirdText(String.format(getString(R.string.enrol_inform_specialty), mUserInfoObj.optString("zymc")));
			if (mUserInfoObj.has("gktx")) {
				information.setPicture(mUserInfoObj.optString("gktx"));
			}
			String xxdm = DataLoader.getInstance().getUsetInfoKey("xxdm");

			// The condition holds only when xxdm equals "3" ignoring case, since the first test is
			// then already met; that value reads z_report_time, and every other value, "2"
			// included, reads report_time.
			if (!xxdm.equalsIgnoreCase("2")&&xxdm.equalsIgnoreCase("3")) {
				information.setFourthText(String.format(getString(R.string.enrol_inform_time), DataLoader.getInstance().getSettingConfigKey("z_report_time")));
			}else{
				information.setFourthText(String.format(getString(R.string.enrol_inform_time), DataLoader.getInstance().getSettingConfigKey("report_time")));
			}
			information.setFifthTextVisibility(View.GONE);
			information.setLeftButtonVisibility(View.VISIBLE);
			// Three outcomes: finish true shows the finished text with a teal colour and an
			// outlined background; an unfinished nextObj shows the next-step text with its name; a
			// null nextObj leaves the button visible with no text set here.
			if(nextObj != null && nextObj.optBoolean("finish", false)){
				information.setLeftButtonText(getString(R.string.enrol_enroll_finish));
				information.setLeftButtonTextColour(Color.parseColor("#45C8C4"));
				information.setLeftButtonBackground(R.drawable.shape_newcomers_transparent_blueline);
			}else if (nextObj != null) {
				information.setLeftButtonText(String.format(getString(R.string.enrol_enroll_next), nextObj.optString("name")));
			}
			// Loads the image whose address is the user object's barcodeByLqh value into
			// image_code, using the shared display options.
			com.model.image.ImageLoader.getInstance().displayImage(mUserInfoObj.optString("barcodeByLqh"),(ImageView)headView.findViewById(R.id.image_code),
					com.model.image.ImageLoaderConfigs.displayImageOptions);
		}
		count =0;
		// A null mJsonArrLive, as before any successful response, skips the loop and leaves both
		// step layouts empty.
		for (int i = 0; mJsonArrLive != null && i < mJsonArrLive.length() ; i++) {
			final JSONObject jsonObject = mJsonArrLive.optJSONObject(i);

			// A null entry returns from initView outright, so rows after it are not built; with
			// items [a, null, b] only a is shown.
			if(jsonObject == null){
				return;
			}
			// isReport decides placement: 0 builds a 40dp row in layout_other_step, 1 builds a
			// 45dp row with a check icon in layout_live_step, and any other value adds nothing.
			switch (jsonObject.optInt("isReport")){
				case 0:
					View liveHandleView = LayoutInflater.from(this).inflate(R.layout.activity_newcomers_check_in_before_item, null);
					// The listener captures this item's final jsonObject, so each row opens the
					// activity for its own code and id.
					liveHandleView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = null;
							// The code string is mapped to a type by DefineHandler. For ZDY_008
							// the user's numeric xxdm decides the screen: 2 opens payment with the
							// item id, 3 opens the notice book with type 8. Any other xxdm, or a
							// type not listed, leaves intent null and the tap does nothing.
							switch (DefineHandler.getNewcomersType(jsonObject.optString("code"))) {
								case Type_ZDY_008:
									if(mUserInfoObj != null && mUserInfoObj.optInt("xxdm") == 2){
										intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersFinancePayActivity.class);
										intent.putExtra("id",jsonObject.optString("id"));
									}

									if(mUserInfoObj != null && mUserInfoObj.optInt("xxdm") == 3){
										intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersInformBookActivity.class);
										intent.putExtra("type", 8);
										intent.putExtra("title", getString(R.string.enrol_title1));
									}
									break;
								case Type_ZDY_012:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersSchoolNetOpenActivity.class);
									intent.putExtra("id",jsonObject.optString("id"));
									break;
								case Type_GD_004:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersCollegeRegisterForDormitoryActivity.class);
									intent.putExtra("id",jsonObject.optString("id"));
									break;
								case Type_ZDY_001:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersInformBookActivity.class);
									intent.putExtra("type", 8);
									intent.putExtra("title", getString(R.string.enrol_title1));
									break;
								case Type_ZDY_014:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersDormitoryCheckInActivity.class);
									intent.putExtra("title", getString(R.string.enrol_title4));
									intent.putExtra("id", jsonObject.optString("id"));
									break;
								case Type_ZDY_015:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersInformBookActivity.class);
									intent.putExtra("type", 6);
									intent.putExtra("title", getString(R.string.enrol_title3));
									break;
								case Type_GD_003:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersFinancePayActivity.class);
									intent.putExtra("id",jsonObject.optString("id"));
									break;
								case Type_ZDY_025:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersSchoolNetOpenActivity.class);
									intent.putExtra("id",jsonObject.optString("id"));
									break;
								case Type_GD_002:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersCollegeRegisterForDormitoryActivity.class);
									intent.putExtra("id",jsonObject.optString("id"));
									break;
								case Type_ZDY_023:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersDormitoryCheckInActivity.class);
									intent.putExtra("id",jsonObject.optString("id"));
									break;
								case Type_ZDY_026:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersInformBookActivity.class);
									intent.putExtra("type", 6);
									intent.putExtra("title", getString(R.string.enrol_title3));
									break;
								case Type_HS_001:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersInformationReportActivity.class);
									intent.putExtra("id",jsonObject.optString("id"));
									break;
								case Type_HS_003:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersMealCardActivity.class);
									intent.putExtra("id",jsonObject.optString("id"));
									break;
								case Type_HS_002:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersInformBookActivity.class);
									intent.putExtra("type", 7);
									intent.putExtra("title", getString(R.string.enrol_title2));
									break;
							}
							if(intent != null) {
								// Every row uses request code 12010; onActivityResult does not
								// check it and refreshes on RESULT_OK alone.
								NewcomersCheckInLiveActivity.this.startActivityForResult(intent, 12010);
							}
						}
					});

					// Without a "name" key the title text is left unset here.
					if(jsonObject.has("name")){
						((TextView)liveHandleView.findViewById(R.id.tv_title)).setText(jsonObject.optString("name"));
					}
					// Icons are chosen from the raw code string rather than the DefineHandler
					// type, so a code missing here gets no icon set even if the row opens a
					// screen; ZDY_008 again splits on xxdm 2 and 3.
					switch (jsonObject.optString("code")){
						case "ZDY_008":
							if(mUserInfoObj != null && mUserInfoObj.optInt("xxdm") == 2){
								liveHandleView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_jiaofei_newcomers);
							}

							if(mUserInfoObj != null && mUserInfoObj.optInt("xxdm") == 3){
								liveHandleView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_jiaowuchu);
							}
							break;
						case "ZDY_012":
							liveHandleView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_wangluo);
							break;
						case "GD_004":
							liveHandleView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_sushe);
							break;
						case "ZDY_001":
							liveHandleView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_jiaowuchu);
							break;
						case "ZDY_014":
							liveHandleView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_sushe);
							break;
						case "ZDY_015":
							liveHandleView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_wangluo);
							break;
						case "GD_003":
							liveHandleView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_jiaofei_newcomers);
							break;
						case "ZDY_025":
							liveHandleView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_wangluo);
							break;
						case "GD_002":
							liveHandleView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_sushe);
							break;
						case "ZDY_023":
							liveHandleView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_sushe);
							break;
						case "ZDY_026":
							liveHandleView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_wangluo);
							break;
						case "HS_001":
							liveHandleView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_xinxi);
							break;
						case "HS_003":
							liveHandleView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_fanka);
							break;
						case "HS_002":
							liveHandleView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_fanka);
							break;
					}

					// Only 0 and 1 set the status text and colour; any other completeStatus leaves
					// the status view untouched.
					switch (jsonObject.optInt("completeStatus")){
						case 0:
							((TextView)liveHandleView.findViewById(R.id.item_stutas)).setText(R.string.enrol_complete_status_no_finish);
							((TextView)liveHandleView.findViewById(R.id.item_stutas)).setTextColor(Color.parseColor("#bababa"));
							break;

						case 1:
							((TextView)liveHandleView.findViewById(R.id.item_stutas)).setText(R.string.enrol_complete_status_finish);
							((TextView)liveHandleView.findViewById(R.id.item_stutas)).setTextColor(Color.parseColor("#2cc0bb"));
							break;
					}
					// Fixed 40dp row height, converted to pixels for this screen by
					// Utils.dipToPixels before the row is appended.
					liveHandleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(this, 40)));
					((LinearLayout) headView.findViewById(R.id.layout_other_step)).addView(liveHandleView);
					break;
				case 1:
					//事物办理
					count ++;
					View otherHandleView = LayoutInflater.from(this).inflate(R.layout.activity_newcomers_check_in_live_item, null);
					// Same code-to-activity mapping as the isReport 0 rows; a change to one switch
					// must be copied to the other to keep both row kinds opening the same screens.
					otherHandleView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = null;
							switch (DefineHandler.getNewcomersType(jsonObject.optString("code"))) {
								case Type_ZDY_008:
									if(mUserInfoObj != null && mUserInfoObj.optInt("xxdm") == 2){
										intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersFinancePayActivity.class);
										intent.putExtra("id",jsonObject.optString("id"));
									}

									if(mUserInfoObj != null && mUserInfoObj.optInt("xxdm") == 3){
										intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersInformBookActivity.class);
										intent.putExtra("type", 8);
										intent.putExtra("title", getString(R.string.enrol_title1));
									}
									break;
								case Type_ZDY_012:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersSchoolNetOpenActivity.class);
									intent.putExtra("id",jsonObject.optString("id"));
									break;
								case Type_GD_004:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersCollegeRegisterForDormitoryActivity.class);
									intent.putExtra("id",jsonObject.optString("id"));
									break;
								case Type_ZDY_001:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersInformBookActivity.class);
									intent.putExtra("type", 8);
									intent.putExtra("title", getString(R.string.enrol_title1));
									break;
								case Type_ZDY_014:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersDormitoryCheckInActivity.class);
									intent.putExtra("title", getString(R.string.enrol_title4));
									intent.putExtra("id", jsonObject.optString("id"));
									break;
								case Type_ZDY_015:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersInformBookActivity.class);
									intent.putExtra("type", 6);
									intent.putExtra("title", getString(R.string.enrol_title3));
									break;
								case Type_GD_003:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersFinancePayActivity.class);
									intent.putExtra("id",jsonObject.optString("id"));
									break;
								case Type_ZDY_025:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersSchoolNetOpenActivity.class);
									intent.putExtra("id",jsonObject.optString("id"));
									break;
								case Type_GD_002:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersCollegeRegisterForDormitoryActivity.class);
									intent.putExtra("id",jsonObject.optString("id"));
									break;
								case Type_ZDY_023:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersDormitoryCheckInActivity.class);
									intent.putExtra("id",jsonObject.optString("id"));
									break;
								case Type_ZDY_026:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersInformBookActivity.class);
									intent.putExtra("type", 6);
									intent.putExtra("title", getString(R.string.enrol_title3));
									break;
								case Type_HS_001:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersInformationReportActivity.class);
									intent.putExtra("id",jsonObject.optString("id"));
									break;
								case Type_HS_003:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersMealCardActivity.class);
									intent.putExtra("id",jsonObject.optString("id"));
									break;
								case Type_HS_002:
									intent = new Intent(NewcomersCheckInLiveActivity.this, NewcomersInformBookActivity.class);
									intent.putExtra("type", 7);
									intent.putExtra("title", getString(R.string.enrol_title2));
									break;
							}
							if(intent != null) {
								NewcomersCheckInLiveActivity.this.startActivityForResult(intent, 12010);
							}
						}
					});
					if(jsonObject.has("name")){
						((TextView)otherHandleView.findViewById(R.id.tv_title)).setText(jsonObject.optString("name"));
					}

					// Besides the text and colour, unfinished rows get icon_gouxuan on View_gou
					// and finished rows get icon_gouxuan_p; other values set neither.
					switch (jsonObject.optInt("completeStatus")){
						case 0:
							((TextView)otherHandleView.findViewById(R.id.tv_status)).setText(R.string.enrol_complete_status_no_finish);
							otherHandleView.findViewById(R.id.View_gou).setBackgroundResource(R.drawable.icon_gouxuan);
							((TextView)otherHandleView.findViewById(R.id.tv_status)).setTextColor(Color.parseColor("#bababa"));
							break;
						case 1:
							((TextView)otherHandleView.findViewById(R.id.tv_status)).setText(R.string.enrol_complete_status_finish);
							otherHandleView.findViewById(R.id.View_gou).setBackgroundResource(R.drawable.icon_gouxuan_p);
							((TextView)otherHandleView.findViewById(R.id.tv_status)).setTextColor(Color.parseColor("#2cc0bb"));
							break;
					}
					// Live-step rows are 45dp tall, 5dp taller than the rows in layout_other_step.
					otherHandleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(this, 45)));
					((LinearLayout) headView.findViewById(R.id.layout_live_step)).addView(otherHandleView);
			}
		}
	}

	/**
	 * Any child returning RESULT_OK refreshes the screen through the same onRefresh path;
	 * cancelled or other result codes leave the current rows as they are.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode){
			case RESULT_OK:
				pullToRefreshListView.startRefresh();
				break;
		}
	}

	@Override
	public void taskFinished(TaskType taskType, final Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		removeDialogCustom();
		// A null or Error result ends the refresh and shows the header again, rebuilt from the
		// kept data. removeDialogCustom above still runs in every case.
		if(result == null) {
			initView();
			headView.findViewById(R.id.all_view).setVisibility(View.VISIBLE);
			pullToRefreshListView.complete();
			return;
		}
		// An Error result also shows its message in a short toast before the previous data is
		// redrawn.
		if(result instanceof Error){
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			initView();
			headView.findViewById(R.id.all_view).setVisibility(View.VISIBLE);
			pullToRefreshListView.complete();
			return;
		}
		// Only the enrol-list task is handled in this switch.
		switch (taskType) {
			case TaskOrMethod_NewcomersEnrollist://获取当前步骤
				// Each key replaces its field only when present: a response with "items" but no
				// "nextTache" updates the rows and keeps the previous nextObj. A result that is
				// not a JSONObject changes neither field, yet the header is still redrawn.
				if(result instanceof JSONObject){
					if(((JSONObject) result).has("items")){
						mJsonArrLive = ((JSONObject) result).optJSONArray("items");
					}
				}

				if(result instanceof JSONObject){
					if(((JSONObject) result).has("nextTache")){
						nextObj = ((JSONObject) result).optJSONObject("nextTache");
					}
				}
				// initView runs before all_view is shown, so the header appears already filled.
				initView();
				initData();
				// This pairs with the hide in onRefresh and initListView.
				headView.findViewById(R.id.all_view).setVisibility(View.VISIBLE);
				pullToRefreshListView.complete();
				break;

		}
	}
}
