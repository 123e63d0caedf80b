/*
 * Shows a newcomer's enrollment steps in the header of a pull-to-refresh list, and routes a tap on
 * a step to that step's screen. Each refresh empties the two step layouts and asks DataLoader for
 * the enrollment list, passing this activity as the listener. taskFinished stores the result's
 * "items" array and "nextTache" object in fields, then calls initView. initView rebuilds the user
 * card and one row per step from those fields. The row click handlers read the same array through
 * getCurrentStepStatus and getCurrentStepItem, so they always see the statuses from the most
 * recent rebuild.
 */
package com.bellavo.gky.phaset.newcomersgky;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.NewcomersInformation;
import com.priledor.PullToRefreshListView;
import com.model.DefineHandler;
import com.model.NewcomersType;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.phaset.data.Definds;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewcomersCheckInBeforeGKYActivity extends BaseActivity {

    /**
     * Tracks whether the arrow has yet to be given to a row in the current rebuild. initView sets
     * it to true before its loop and clears it at the first item whose completeStatus is 0, so
     * only that row shows the arrow.
     */
    private boolean isfirst_handle = true;

    private View headView;
    /**
     * Holds the "items" array from the last enrollment-list result. It is reassigned only when a
     * result contains that key, so a result without "items" keeps the previous steps. initView,
     * getCurrentStepStatus and getCurrentStepItem all read it.
     */
    private JSONArray mJsonArrLive;
    /**
     * Holds the "nextTache" object from the last result. In initView its "finish" flag and "name"
     * choose the left button's text and behaviour.
     */
    private JSONObject nextObj;
    private JSONObject mUserInfoObj;

    private PullToRefreshListView pullToRefreshListView;
    private NewcomersInformation information;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrol_list_before);
        // initListView ends by calling startRefresh, so the first request is sent during onCreate.
        // onResume runs right after onCreate, so on first launch startRefresh is called both there
        // and here.
        initListView();
        setTitleText(R.string.enrol_enroll_step_handle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every later resume, for example when the user returns from a step screen, refreshes
        // again so that completed steps show their new status.
        if (pullToRefreshListView != null) {
            pullToRefreshListView.startRefresh();
        }
    }

    private void initData() {

    }

    private void initListView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv);

        // The adapter reports zero rows, so the list has no rows of its own and shows only the
        // header view added below.
        BaseAdapter adapter = new BaseAdapter() {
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

        };

        pullToRefreshListView.setAdapter(adapter);
        // onRefresh hides the content and removes the old step rows before sending the request, so
        // stale rows never sit beside new ones while loading. The reply comes back through
        // taskFinished, because this activity is the listener argument.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                headView.findViewById(R.id.all_view).setVisibility(View.GONE);
                ((LinearLayout) headView.findViewById(R.id.layout_live_step)).removeAllViews();
                ((LinearLayout) headView.findViewById(R.id.layout_other_step)).removeAllViews();
                //获取流程状态
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_NewcomersEnrollist,
                        DataLoader.getInstance().getNewcomersEnrollist(1),
                        NewcomersCheckInBeforeGKYActivity.this);
            }
        });

        // onRefresh dereferences headView, so the header has to be inflated and attached before
        // the startRefresh call below, even though the listener is registered first.
        headView = LayoutInflater.from(this).inflate(R.layout.activity_newcomers_check_in_before, null);
        // The header content stays hidden until the first result arrives; every result path in
        // taskFinished makes it visible again.
        headView.findViewById(R.id.all_view).setVisibility(View.GONE);

        ((TextView) headView.findViewById(R.id.tv_tips)).setText(
                Definds.getNotifySpannable(this, String.format(
                        getResources().getString(R.string.enrol_enroll_reminder_gky),
                        getIntent().getStringExtra("prompt"))));

        // The header is attached before startRefresh, so the refresh runs with headView already
        // set and shown in the list.
        pullToRefreshListView.addHeaderView(headView);
        pullToRefreshListView.startRefresh();


    }

    /**
     * Rebuilds the whole header from mUserInfoObj, nextObj and mJsonArrLive. taskFinished also
     * calls it after a null or error result, and then it redraws whatever the fields still hold
     * from the last successful load.
     */
    private void initView() {
        information = (NewcomersInformation) headView.findViewById(R.id.information);

        mUserInfoObj = DataLoader.getInstance().getUserInfoObj();
        if (mUserInfoObj != null) {
            information.setFirstText(mUserInfoObj.optString("xm"));
            information.setSecondText(String.format(getString(R.string.enrol_exam_number), mUserInfoObj.optString("lqh")));
            information.setThirdText(String.format(getString(R.string.enrol_inform_specialty), mUserInfoObj.optString("zymc")));
            information.setPicture(DataLoader.getInstance().getUsetInfoKey("gktx"));
            // Chooses the settings key for the report time from the user's xxdm. "3" selects
            // z_report_time. Any other value, "2" included, keeps report_time. For example, xxdm
            // "3" shows the z_report_time setting.
            String xxdm = DataLoader.getInstance().getUsetInfoKey("xxdm");
            String reportTimeKey = "report_time";
            if (!xxdm.equalsIgnoreCase("2")) {
                if (xxdm.equalsIgnoreCase("3")) {
                    reportTimeKey = "z_report_time";
                }
            }
            information.setFourthText(String.format(getString(R.string.enrol_inform_time),
                    DataLoader.getInstance().getSettingConfigKey(reportTimeKey)));
            information.setFifthTextVisibility(View.GONE);
            information.setLeftButtonVisibility(View.VISIBLE);

            // When the next step reports finish true, the button gets the finish label and the
            // teal outline, and opens ReportFormActivity. Otherwise, if nextObj exists, the label
            // is formatted with the next step's name, and this branch sets no click listener. When
            // nextObj is null, the text is left unchanged.
            if (nextObj != null && nextObj.optBoolean("finish", false)) {
                information.setLeftButtonText(getString(R.string.enrol_enroll_finish));
                information.setLeftButtonTextColour(Color.parseColor("#45C8C4"));
                information.setLeftButtonBackground(R.drawable.shape_newcomers_transparent_blueline);
                information.setLeftButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(NewcomersCheckInBeforeGKYActivity.this,
                                ReportFormActivity.class));
                    }
                });
            } else if (nextObj != null) {
                information.setLeftButtonText(String.format(getString(R.string.enrol_enroll_next), nextObj.optString("name")));
            }


        }

        ((LinearLayout) headView.findViewById(R.id.layout_other_step)).removeAllViews();
        ((LinearLayout) headView.findViewById(R.id.layout_live_step)).removeAllViews();
        // Reset before the loop so the arrow goes to the first incomplete step of this rebuild and
        // not of an earlier one.
        isfirst_handle = true;
        // The null check sits inside the loop condition, so a missing array simply draws no step
        // rows.
        for (int i = 0; mJsonArrLive != null && i < mJsonArrLive.length(); i++) {

            final JSONObject jsonObject = mJsonArrLive.optJSONObject(i);
            // A non-object entry ends initView at once, so that entry and every entry after it get
            // no row.
            if (jsonObject == null) {
                return;
            }
            View itemView = LayoutInflater.from(NewcomersCheckInBeforeGKYActivity.this).
                    inflate(R.layout.activity_newcomers_check_in_before_item, null);
            // Each click handler captures its own item, jsonObject. Status checks inside the
            // handler read mJsonArrLive when the tap happens, not when the row was built.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // DefineHandler maps the item's code to a NewcomersType. For a type with no
                    // case here, intent stays null and the check at the end starts nothing.
                    switch (DefineHandler.getNewcomersType(jsonObject.optString("code"))) {
                        case Type_GK_001:
                            intent = new Intent(NewcomersCheckInBeforeGKYActivity.this,
                                    NewcomersInformationReportGKYActivity.class);
                            intent.putExtra("item", jsonObject.toString());
                            break;
                        case Type_GK_002:
                            intent = new Intent(NewcomersCheckInBeforeGKYActivity.this,
                                    TuitionFeeActivity.class);
                            intent.putExtra("item", jsonObject.toString());
                            break;
                        case Type_GK_003:
                            // Course selection opens when GK_003 itself or GK_002 is complete.
                            // Otherwise TipActivity receives the GK_002 item as "item", plus the
                            // tapped step's code and name.
                            if (getCurrentStepStatus(NewcomersType.Type_GK_003) || getCurrentStepStatus(NewcomersType.Type_GK_002)) {
                                intent = new Intent(NewcomersCheckInBeforeGKYActivity.this,
                                        ProfessionSeleteActivity.class);
                                intent.putExtra("item", jsonObject.toString());
                            } else {
                                intent = new Intent(NewcomersCheckInBeforeGKYActivity.this,
                                        TipActivity.class);
                                intent.putExtra("item", getCurrentStepItem(NewcomersType.Type_GK_002));
                                intent.putExtra("current_item_code", jsonObject.optString("code"));
                                intent.putExtra("current_item_name", jsonObject.optString("name"));
                            }
                            break;
                        case Type_GK_004:
                            // The dormitory screen opens directly once GK_004 is complete.
                            // Otherwise both GK_002 and GK_003 must be complete, and GK_002 is
                            // checked first. Example: statuses GK_002=1, GK_003=0, GK_004=0 send
                            // the GK_003 item to TipActivity; GK_002=0 sends the GK_002 item
                            // whatever GK_003 is.
                            if (getCurrentStepStatus(NewcomersType.Type_GK_004)) {
                                intent = new Intent(NewcomersCheckInBeforeGKYActivity.this,
                                        DormitorySelectActivity.class);
                                intent.putExtra("item", jsonObject.toString());

                            } else {
                                if (getCurrentStepStatus(NewcomersType.Type_GK_002)) {
                                    if (getCurrentStepStatus(NewcomersType.Type_GK_003)) {
                                        intent = new Intent(NewcomersCheckInBeforeGKYActivity.this,
                                                DormitorySelectActivity.class);
                                        intent.putExtra("item", jsonObject.toString());

                                    } else {
                                        intent = new Intent(NewcomersCheckInBeforeGKYActivity.this,
                                                TipActivity.class);
                                        intent.putExtra("item", getCurrentStepItem(NewcomersType.Type_GK_003));
                                        intent.putExtra("current_item_code", jsonObject.optString("code"));
                                        intent.putExtra("current_item_name", jsonObject.optString("name"));

                                    }
                                } else {
                                    intent = new Intent(NewcomersCheckInBeforeGKYActivity.this,
                                            TipActivity.class);
                                    intent.putExtra("item", getCurrentStepItem(NewcomersType.Type_GK_002));
                                    intent.putExtra("current_item_code", jsonObject.optString("code"));
                                    intent.putExtra("current_item_name", jsonObject.optString("name"));

                                }
                            }
                            break;

                        case Type_GK_005:
                            intent = new Intent(NewcomersCheckInBeforeGKYActivity.this,
                                    IDCarActivity.class);
                            intent.putExtra("item", jsonObject.toString());
                            break;

                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });
            // Example: completeStatus values 1, 0, 0 in array order show the arrow only on the
            // second row. All rows after it, and all completed rows, have it hidden.
            if (isfirst_handle) {
                if (jsonObject.optInt("completeStatus") == 0) {
                    itemView.findViewById(R.id.left_jiantou).setVisibility(View.VISIBLE);
                    isfirst_handle = false;
                } else {
                    itemView.findViewById(R.id.left_jiantou).setVisibility(View.GONE);
                }
            } else {
                itemView.findViewById(R.id.left_jiantou).setVisibility(View.GONE);
            }
            int index = -1;

            // Maps the code to an icon slot. The match is case-sensitive, unlike the
            // equalsIgnoreCase lookups in the helpers. Unknown codes keep -1, so the next switch
            // sets no icon for them.
            switch (jsonObject.optString("code")) {
                case "GK_001":
                    index = 0;
                    break;
                case "GK_002":
                    index = 1;
                    break;
                case "GK_003":
                    index = 2;
                    break;
                case "GK_004":
                    index = 3;
                    break;
                case "GK_005":
                    index = 4;
                    break;
            }

            switch (index) {
                case 0:
                    // GK_001 gets icon_xinxi only when the user info's xxdm parses as 2. No
                    // icon is set when there is no user info.
                    if (mUserInfoObj != null && mUserInfoObj.optInt("xxdm") == 2) {
                        itemView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_xinxi);
                    }
                    break;
                case 1:
                    itemView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_jiaofei_newcomers);
                    break;
                case 2:
                    itemView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_sushe);
                    break;
                case 3:
                    itemView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_wangluo);
                    break;
                case 4:
                    itemView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_fanka);
                    break;
            }

            // transactType 1 puts the row in layout_live_step and 2 puts it in layout_other_step.
            // Any other value builds the row but adds it to neither layout, so it never appears. A
            // completeStatus other than 0 or 1 leaves the layout's default status text.
            switch (jsonObject.optInt("transactType")) {
                case 1:
                    if (jsonObject.has("name")) {
                        ((TextView) itemView.findViewById(R.id.tv_title)).setText(jsonObject.optString("name"));
                    }
                    switch (jsonObject.optInt("completeStatus")) {
                        case 0:
                            ((TextView) itemView.findViewById(R.id.item_stutas)).setText(R.string.enrol_complete_status_no_finish);
                            ((TextView) itemView.findViewById(R.id.item_stutas)).setTextColor(Color.parseColor("#bababa"));
                            break;
                        case 1:
                            ((TextView) itemView.findViewById(R.id.item_stutas)).setText(R.string.enrol_complete_status_finish);
                            ((TextView) itemView.findViewById(R.id.item_stutas)).setTextColor(Color.parseColor("#2cc0bb"));
                            break;
                    }

                    ((LinearLayout) headView.findViewById(R.id.layout_live_step)).addView(itemView);
                    break;
                case 2:
                    if (jsonObject.has("name")) {
                        ((TextView) itemView.findViewById(R.id.tv_title)).setText(jsonObject.optString("name"));
                    }
                    switch (jsonObject.optInt("completeStatus")) {
                        case 0:
                            ((TextView) itemView.findViewById(R.id.item_stutas)).setText(R.string.enrol_complete_status_no_finish);
                            ((TextView) itemView.findViewById(R.id.item_stutas)).setTextColor(Color.parseColor("#bababa"));
                            break;
                        case 1:
                            ((TextView) itemView.findViewById(R.id.item_stutas)).setText(R.string.enrol_complete_status_finish);
                            ((TextView) itemView.findViewById(R.id.item_stutas)).setTextColor(Color.parseColor("#2cc0bb"));
                            break;
                    }
                    ((LinearLayout) headView.findViewById(R.id.layout_other_step)).addView(itemView);
                    break;
            }

        }

    }

    /**
     * Scans mJsonArrLive for the first item whose code matches the type, ignoring case. The first
     * match decides the result: true only when its completeStatus is 1. A missing code, a null or
     * empty array, or a type other than GK_002, GK_003 or GK_004 returns false.
     */
    private boolean getCurrentStepStatus(NewcomersType type) {
        boolean isPassGK_002 = false;
        boolean isPassGK_003 = false;
        boolean isPassGK_004 = false;
        if (mJsonArrLive != null && mJsonArrLive.length() > 0) {
            switch (type) {
                case Type_GK_002:
                    for (int i = 0; i < mJsonArrLive.length(); i++) {
                        if ("GK_002".equalsIgnoreCase(mJsonArrLive.optJSONObject(i).optString("code"))) {
                            if (mJsonArrLive.optJSONObject(i).optInt("completeStatus") == 1) {
                                isPassGK_002 = true;
                                break;
                            } else {
                                isPassGK_002 = false;
                                break;
                            }
                        }
                    }
                    return isPassGK_002;
                case Type_GK_003:
                    for (int i = 0; i < mJsonArrLive.length(); i++) {
                        if ("GK_003".equalsIgnoreCase(mJsonArrLive.optJSONObject(i).optString("code"))) {
                            if (mJsonArrLive.optJSONObject(i).optInt("completeStatus") == 1) {
                                isPassGK_003 = true;
                                break;
                            } else {
                                isPassGK_003 = false;
                                break;
                            }

                        }
                    }
                    return isPassGK_003;
                case Type_GK_004:
                    for (int i = 0; i < mJsonArrLive.length(); i++) {
                        if ("GK_004".equalsIgnoreCase(mJsonArrLive.optJSONObject(i).optString("code"))) {
                            if (mJsonArrLive.optJSONObject(i).optInt("completeStatus") == 1) {
                                isPassGK_004 = true;
                                break;
                            } else {
                                isPassGK_004 = false;
                                break;
                            }
                        }
                    }
                    return isPassGK_004;
            }

        }
        return false;
    }

    /**
     * Returns the JSON text of the first item whose code is GK_002 or GK_003 (ignoring case), for
     * TipActivity's "item" extra. It returns null when that code is absent, the array is null or
     * empty, or any other type is passed.
     */
    private String getCurrentStepItem(NewcomersType type) {
        String stepItem = null;
        if (mJsonArrLive != null && mJsonArrLive.length() > 0) {
            switch (type) {
                case Type_GK_002:
                    for (int i = 0; i < mJsonArrLive.length(); i++) {
                        if ("GK_002".equalsIgnoreCase(mJsonArrLive.optJSONObject(i).optString("code"))) {
                            stepItem = mJsonArrLive.optJSONObject(i).toString();
                            break;
                        }
                    }
                    break;
                case Type_GK_003:
                    for (int i = 0; i < mJsonArrLive.length(); i++) {
                        if ("GK_003".equalsIgnoreCase(mJsonArrLive.optJSONObject(i).optString("code"))) {
                            stepItem = mJsonArrLive.optJSONObject(i).toString();
                            break;
                        }
                    }
                    break;
            }

        }
        return stepItem;
    }

    /**
     * removeDialogCustom runs before the early returns so the dialog closes on null or error
     * results too. complete() runs and all_view is shown on every result.
     */
    @Override
    public void taskFinished(TaskType taskType, Object data, boolean inCache) {
        super.taskFinished(taskType, data, inCache);
        removeDialogCustom();
        // With no data, the header is rebuilt from the stored fields, so the last loaded steps
        // stay on screen.
        if (data == null) {
            initView();
            headView.findViewById(R.id.all_view).setVisibility(View.VISIBLE);
            pullToRefreshListView.complete();
            return;
        }
        // An Error result shows its message in a toast, then rebuilds from the stored fields the
        // same way as a null result.
        if (data instanceof Error) {
            Toast.makeText(this, ((Error) data).getMessage(), Toast.LENGTH_SHORT).show();
            initView();
            headView.findViewById(R.id.all_view).setVisibility(View.VISIBLE);
            pullToRefreshListView.complete();
            return;
        }
        // Only the enrollment-list task type is handled; results for other task types change
        // nothing past this point.
        switch (taskType) {
            case TaskOrMethod_NewcomersEnrollist:
                if (data instanceof JSONObject) {
                    if (((JSONObject) data).has("items")) {
                        // optJSONArray returns null when the key exists but holds no array, which
                        // clears the stored steps; a result with no "items" key keeps them.
                        mJsonArrLive = ((JSONObject) data).optJSONArray("items");
                    }
                }
                if (data instanceof JSONObject) {
                    if (((JSONObject) data).has("nextTache")) {
                        // The same rule applies here: a non-object "nextTache" clears nextObj, and
                        // a missing key keeps the old value.
                        nextObj = ((JSONObject) data).optJSONObject("nextTache");
                    }
                }
                // initView runs after both fields are updated, because the left button and the row
                // click handlers depend on them together.
                initView();
                initData();
                headView.findViewById(R.id.all_view).setVisibility(View.VISIBLE);
                // Ends the pull-to-refresh indicator after the header has been rebuilt and made
                // visible.
                pullToRefreshListView.complete();
                break;
        }
    }
}
