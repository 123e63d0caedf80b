/*
 * Shows the new student's check-in screen: a pull-to-refresh list whose only content is one header
 * view holding an info card and two lists of step rows. Each refresh hides the header, empties
 * both step containers and asks DataLoader for the enrol list, naming this activity as the
 * receiver. taskFinished stores the response's "items" array and "nextTache" object in fields,
 * then initView rebuilds the card and rows from those fields and reveals the header. Rows with
 * isReport 0 form a plain list, and rows with isReport 1 form a timeline joined by up and down
 * connector lines. Tapping a row opens a screen chosen by the item's code, and some timeline taps
 * go to TipActivity until an earlier step is complete.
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
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.phaset.data.Definds;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新生住校报到
 */
public class NewcomersCheckInLiveGKYActivity extends BaseActivity{

    /**
     * Running number of isReport 1 rows added in the current initView pass. It is reset to 0
     * before the rows are built, so the first timeline row sees 1 and hides its upper connector.
     */
    private int count=0;
    /**
     * The header inflated once in initListView. Row views in initView reuse this name as a local,
     * so they reach the two step containers through this.headView.
     */
    private View headView;
    /**
     * Last "items" array received. It is replaced only when a response contains "items", so a null
     * or Error result redraws the previous rows.
     */
    private JSONArray mJsonArrLive;
    /**
     * mUserInfoObj is fetched again from DataLoader on each initView. nextObj comes from
     * "nextTache" and decides the text and action of the card's left button.
     */
    private JSONObject mUserInfoObj,nextObj;
    private NewcomersInformation information;
    private PullToRefreshListView pullToRefreshListView;

    /**
     * The layout must be set before initListView looks up R.id.lv. initListView also starts the
     * first refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrol_list_before);
        initListView();
        setTitleText(R.string.enrol_enroll_step_handle);
    }

    /**
     * Refreshing on every return lets status changes made in the step screens show up. On first
     * start this is a second request, after the one started in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //每次回到页面时刷新数据
        if(pullToRefreshListView!=null){
            pullToRefreshListView.startRefresh();
        }
    }

    /**
     * Wires the list, its refresh action and its header, then starts the first load. The listener
     * reads headView only when a refresh runs, and the first refresh is started at the end, after
     * headView has been assigned.
     */
    private void initListView() {
        pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.lv);
        // The adapter reports zero rows, so the list displays nothing but the header added below.
        pullToRefreshListView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return 0;
            }
        });

        // A pull (or startRefresh) clears old content and issues the request. The answer arrives
        // later in taskFinished, which rebuilds the rows and calls complete() to end the refresh
        // state.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both step containers are emptied before reloading. The header stays hidden
                // until the response is rendered.
                headView.findViewById(R.id.all_view).setVisibility(View.GONE);
                ((LinearLayout) headView.findViewById(R.id.layout_live_step)).removeAllViews();
                ((LinearLayout) headView.findViewById(R.id.layout_other_step)).removeAllViews();
                // The argument 1 is passed unchanged to getNewcomersEnrollist. Passing this
                // activity makes its taskFinished the callback for the result.
                DataLoader.getInstance().startTaskForResult(
                        TaskType.TaskOrMethod_NewcomersEnrollist,
                        DataLoader.getInstance().getNewcomersEnrollist(1),
                        NewcomersCheckInLiveGKYActivity.this);
            }
        });


        // Inflated without a parent. The list supplies the layout params once the view is added as
        // a header.
        headView = LayoutInflater.from(this).inflate(R.layout.activity_newcomers_live, null);
        // Kept hidden until the first response has been rendered into it.
        headView.findViewById(R.id.all_view).setVisibility(View.GONE);
        TextView textView= (TextView)headView.findViewById(R.id.tv_tips);
        // The "prompt" extra from the launching intent is formatted into the reminder string, then
        // styled by Definds.getNotifySpannable.
        String strPrompt=String.format(getResources().getString(R.string.enrol_enroll_reminder_gky),getIntent().getStringExtra("prompt"));
        textView.setText(Definds.getNotifySpannable(this,strPrompt));
        // The header must be added before startRefresh, because the refresh listener and
        // taskFinished both work on it.
        pullToRefreshListView.addHeaderView(headView);
        pullToRefreshListView.startRefresh();
    }

    /**
     * Rebuilds the info card and both step lists from mUserInfoObj, nextObj and mJsonArrLive.
     * taskFinished calls it on every outcome, including a null or Error result, so the screen
     * always reflects the last stored data.
     */
    private void initView() {
        // Looked up on each call; the header view itself never changes.
        information = (NewcomersInformation)headView.findViewById(R.id.information);

        // The assignment refreshes the field. When DataLoader has no user info, the card keeps
        // whatever it showed before and the left button is not touched.
        if ((mUserInfoObj = DataLoader.getInstance().getUserInfoObj()) != null) {
            information.setFirstText(mUserInfoObj.optString("xm"));
            information.setSecondText(String.format(getString(R.string.enrol_exam_number), mUserInfoObj.optString("lqh")));
            information.setThirdText(String.format(getString(R.string.enrol_inform_specialty), mUserInfoObj.optString("zymc")));
            information.setPicture(DataLoader.getInstance().getUsetInfoKey("gktx"));
            String school = DataLoader.getInstance().getUsetInfoKey("xxdm");
            // The key is "z_report_time" only when the school value equals "3", ignoring case.
            // Every other value, "2" included, uses "report_time".
            String reportTimeKey = !school.equalsIgnoreCase("2") && school.equalsIgnoreCase("3") ? "z_report_time" : "report_time";
            information.setFourthText(String.format(getString(R.string.enrol_inform_time), DataLoader.getInstance().getSettingConfigKey(reportTimeKey)));
            information.setFifthTextVisibility(View.GONE);
            information.setLeftButtonVisibility(View.VISIBLE);
            // With "finish" true, the left button becomes a finish button that opens
            // ReportFormActivity. Otherwise, if nextObj exists, the button shows the next step's
            // name. With no nextObj the button keeps its previous text.
            if (nextObj != null && nextObj.optBoolean("finish", false)) {
                information.setLeftButtonText(getString(R.string.enrol_enroll_finish));
                information.setLeftButtonTextColour(Color.parseColor("#45C8C4"));
                information.setLeftButtonBackground(R.drawable.shape_newcomers_transparent_blueline);
                information.setLeftButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击完成报道跳转报道单页面
                        startActivity(new Intent(NewcomersCheckInLiveGKYActivity.this, ReportFormActivity.class));
                    }
                });
            } else if (nextObj != null) {
                information.setLeftButtonText(String.format(getString(R.string.enrol_enroll_next), nextObj.optString("name")));
            }
        }
        // Two loads can be in flight (onCreate and onResume both refresh), so the rows of an
        // earlier answer are cleared here as well, not only before each request.
        ((LinearLayout) headView.findViewById(R.id.layout_other_step)).removeAllViews();
        ((LinearLayout) headView.findViewById(R.id.layout_live_step)).removeAllViews();
        // Reset so the timeline numbering restarts at 1 for this rebuild.
        count = 0;
        // No items have been received yet, for example when the first request failed, so only the
        // card is shown.
        if (mJsonArrLive == null)
            return;
        //统计住校报到条目数量
        int i2 = 0;
        // i2 counts the isReport 1 items and is later used to spot the last timeline row. An entry
        // that is not a JSON object ends initView at this point.
        for(int i=0;i<mJsonArrLive.length();i++){
            JSONObject jsonObject = mJsonArrLive.optJSONObject(i);
            if(jsonObject == null)
                return;
            if(jsonObject.optInt("isReport") == 1){
                i2++;
            }
        }

        //添加其他步骤信息
        for (int i = 0; i < mJsonArrLive.length(); i++) {
            JSONObject jsonObject = mJsonArrLive.optJSONObject(i);
            // A non-object entry ends initView here, and rows already added stay in place.
            if(jsonObject == null)
                return;
            if(jsonObject.optInt("isReport")==0){
                // This local headView is the new row. It shadows the field, which is why the
                // container is reached through this.headView.
                final View headView = LayoutInflater.from(this).inflate(R.layout.activity_newcomers_check_in_before_item, null);
                // The item's code is mapped through DefineHandler.getNewcomersType. A type with no
                // case leaves intent null, so the tap does nothing. Each target screen receives
                // the item as a JSON string under "item".
                headView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = null;
                        switch (DefineHandler.getNewcomersType(jsonObject.optString("code"))) {
                            case Type_GK_001:
                                intent = new Intent(NewcomersCheckInLiveGKYActivity.this, NewcomersInformationReportGKYActivity.class);
                                intent.putExtra("item",jsonObject.toString());
                                break;
                            case Type_GK_002:
                                intent = new Intent(NewcomersCheckInLiveGKYActivity.this, TuitionFeeActivity.class);
                                intent.putExtra("item",jsonObject.toString());
                                break;
                            case Type_GK_003:
                                intent = new Intent(NewcomersCheckInLiveGKYActivity.this, ProfessionSeleteActivity.class);
                                intent.putExtra("item",jsonObject.toString());
                                break;
                            case Type_GK_004:
                                intent = new Intent(NewcomersCheckInLiveGKYActivity.this, DormitorySelectActivity.class);
                                intent.putExtra("item",jsonObject.toString());
                                break;
                            case Type_GK_005:
                                intent = new Intent(NewcomersCheckInLiveGKYActivity.this, IDCarActivity.class);
                                intent.putExtra("item",jsonObject.toString());
                                break;
                        }
                        if (null != intent)
                            startActivity(intent);
                    }
                });
                if (jsonObject.has("name"))
                    ((TextView) headView.findViewById(R.id.tv_title)).setText(jsonObject.optString("name"));

                // Picks the row icon by code. GK_001 gets an icon only when mUserInfoObj exists
                // and its xxdm value reads as the integer 2. In every other case the icon from the
                // inflated layout stays.
                switch (jsonObject.optString("code")) {
                    case "GK_001":
                        if(mUserInfoObj != null && mUserInfoObj.optInt("xxdm") == 2)
                            headView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_xinxi);
                        break;
                    case "GK_002":
                        headView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_jiaofei_newcomers);
                        break;
                    case "GK_003":
                        headView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_sushe);
                        break;
                    case "GK_004":
                        headView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_wangluo);
                        break;
                    case "GK_005":
                        headView.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_fanka);
                        break;
                }
                // A completeStatus other than 0 or 1 leaves the status text as inflated.
                switch (jsonObject.optInt("completeStatus")) {
                    case 0:// 未完成
                        ((TextView) headView.findViewById(R.id.item_stutas)).setText(R.string.enrol_complete_status_no_finish);
                        ((TextView) headView.findViewById(R.id.item_stutas)).setTextColor(Color.parseColor("#bababa"));
                        break;
                    case 1:// 已完成
                        ((TextView) headView.findViewById(R.id.item_stutas)).setText(R.string.enrol_complete_status_finish);
                        ((TextView) headView.findViewById(R.id.item_stutas)).setTextColor(Color.parseColor("#2cc0bb"));
                        break;
                }
                // The height is a fixed 40dp.
                headView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(this, 40)));
                ((LinearLayout) this.headView.findViewById(R.id.layout_other_step)).addView(headView);
            }
        }
        //添加住校报到步骤信息
        for (int i = 0; i < mJsonArrLive.length(); i++) {
            final JSONObject jsonObject = mJsonArrLive.optJSONObject(i);
            if(jsonObject == null)
                return;
            if(jsonObject.optInt("isReport")==1){
                // Incremented before the row is configured, so the first timeline row has count 1.
                count++;
                final View headView = LayoutInflater.from(this).inflate(R.layout.activity_newcomers_check_in_live_item, null);
                // Both connectors start visible. The status branches below hide or recolour them
                // depending on the row's position and state.
                headView.findViewById(R.id.line_up).setVisibility(View.VISIBLE);
                headView.findViewById(R.id.line_down).setVisibility(View.VISIBLE);
                headView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = null;
                        // Payment and ID steps open directly. Selection steps check the status of
                        // earlier steps through getCurrentStepStatus first.
                        switch (DefineHandler.getNewcomersType(jsonObject.optString("code"))) {
                            case Type_GK_001:
                                intent = new Intent(NewcomersCheckInLiveGKYActivity.this, NewcomersInformationReportGKYActivity.class);
                                intent.putExtra("item",jsonObject.toString());
                                break;
                            case Type_GK_002:
                                intent = new Intent(NewcomersCheckInLiveGKYActivity.this, TuitionFeeActivity.class);
                                intent.putExtra("item",jsonObject.toString());
                                break;
                            case Type_GK_003:
                                // Goes to TipActivity only when neither GK_003 nor GK_002 is
                                // complete, and passes the GK_002 item plus the tapped code and
                                // name. Example: GK_002 complete and GK_003 not gives false &&
                                // true, so ProfessionSeleteActivity opens.
                                if (!getCurrentStepStatus(NewcomersType.Type_GK_003) && !getCurrentStepStatus(NewcomersType.Type_GK_002)) {
                                    intent = new Intent(NewcomersCheckInLiveGKYActivity.this, TipActivity.class);
                                    intent.putExtra("item",getCurrentStepItem(NewcomersType.Type_GK_002));
                                    intent.putExtra("current_item_code",jsonObject.optString("code"));
                                    intent.putExtra("current_item_name",jsonObject.optString("name"));
                                } else {
                                    intent = new Intent(NewcomersCheckInLiveGKYActivity.this, ProfessionSeleteActivity.class);
                                    intent.putExtra("item",jsonObject.toString());
                                }
                                break;
                            case Type_GK_004:
                                // A completed GK_004 always opens DormitorySelectActivity.
                                // Otherwise it needs GK_002 and then GK_003: GK_002 done but
                                // GK_003 not sends the GK_003 item to TipActivity, and GK_002 not
                                // done sends the GK_002 item.
                                if (getCurrentStepStatus(NewcomersType.Type_GK_004)) {
                                    intent = new Intent(NewcomersCheckInLiveGKYActivity.this, DormitorySelectActivity.class);
                                    intent.putExtra("item",jsonObject.toString());
                                } else if (getCurrentStepStatus(NewcomersType.Type_GK_002)) {
                                    if (getCurrentStepStatus(NewcomersType.Type_GK_003)) {
                                        intent = new Intent(NewcomersCheckInLiveGKYActivity.this, DormitorySelectActivity.class);
                                        intent.putExtra("item",jsonObject.toString());
                                    } else {
                                        intent = new Intent(NewcomersCheckInLiveGKYActivity.this, TipActivity.class);
                                        intent.putExtra("item",getCurrentStepItem(NewcomersType.Type_GK_003));
                                        intent.putExtra("current_item_code",jsonObject.optString("code"));
                                        intent.putExtra("current_item_name",jsonObject.optString("name"));
                                    }
                                } else {
                                    intent = new Intent(NewcomersCheckInLiveGKYActivity.this, TipActivity.class);
                                    intent.putExtra("item",getCurrentStepItem(NewcomersType.Type_GK_002));
                                    intent.putExtra("current_item_code",jsonObject.optString("code"));
                                    intent.putExtra("current_item_name",jsonObject.optString("name"));
                                }
                                break;
                            case Type_GK_005:
                                intent = new Intent(NewcomersCheckInLiveGKYActivity.this, IDCarActivity.class);
                                intent.putExtra("item",jsonObject.toString());
                                break;
                        }
                        if (null != intent)
                            startActivity(intent);
                    }
                });
                if (jsonObject.has("name"))
                    ((TextView) headView.findViewById(R.id.tv_title)).setText(jsonObject.optString("name"));
                // Completed rows get the checked icon and red connectors. Incomplete rows get the
                // plain icon and gray connectors.
                switch (jsonObject.optInt("completeStatus")) {
                    case 1://已完成
                        ((TextView) headView.findViewById(R.id.tv_status)).setText(R.string.enrol_complete_status_finish);
                        headView.findViewById(R.id.View_gou).setBackgroundResource(R.drawable.icon_gouxuan_p);
                        ((TextView) headView.findViewById(R.id.tv_status)).setTextColor(Color.parseColor("#2cc0bb"));
                        // The first timeline row has nothing above it, so its upper line is
                        // hidden.
                        if(count==1){
                            headView.findViewById(R.id.line_up).setVisibility(View.GONE);
                        }else{
                            headView.findViewById(R.id.line_up).setVisibility(View.VISIBLE);
                            headView.findViewById(R.id.line_up).setBackgroundColor(this.getResources().getColor(R.color.red_gou));
                        }
                        //处理最后一项
                        LinearLayout linearLayout =(LinearLayout) this.headView.findViewById(R.id.layout_live_step);
                        // The container does not hold this row yet, so child count + 1 is this
                        // row's position. Example: with i2 = 3, the third row sees 2 children, 2 +
                        // 1 == 3, and its lower line is hidden. This depends on the container
                        // having been emptied at the start of initView.
                        if(linearLayout.getChildCount()+1==i2)
                            headView.findViewById(R.id.line_down).setVisibility(View.GONE);
                        else{
                            headView.findViewById(R.id.line_down).setVisibility(View.VISIBLE);
                            headView.findViewById(R.id.line_down).setBackgroundColor(this.getResources().getColor(R.color.red_gou));
                            // Unless this is the array's last entry, the lower line's colour
                            // follows the next array entry's completeStatus: red when it is 1,
                            // gray otherwise. That entry's isReport is not checked.
                            if(i<mJsonArrLive.length()-1){
                                JSONObject jsonObject1 = mJsonArrLive.optJSONObject(i+1);
                                if(jsonObject1.optInt("completeStatus")==1){
                                    headView.findViewById(R.id.line_down).setBackgroundColor(this.getResources().getColor(R.color.red_gou));
                                }else{
                                    headView.findViewById(R.id.line_down).setBackgroundColor(this.getResources().getColor(R.color.gray_gou));
                                }
                            }
                        }
                        break;
                    // An incomplete row draws both connectors in gray and applies the same
                    // first-row and last-row rules as a completed row.
                    case 0://未完成
                        ((TextView) headView.findViewById(R.id.tv_status)).setText(R.string.enrol_complete_status_no_finish);
                        headView.findViewById(R.id.View_gou).setBackgroundResource(R.drawable.icon_gouxuan);
                        ((TextView) headView.findViewById(R.id.tv_status)).setTextColor(Color.parseColor("#bababa"));
                        if(count==1)
                            headView.findViewById(R.id.line_up).setVisibility(View.GONE);
                        else{
                            headView.findViewById(R.id.line_up).setVisibility(View.VISIBLE);
                            headView.findViewById(R.id.line_up).setBackgroundColor(this.getResources().getColor(R.color.gray_gou));
                        }
                        //处理最后一项
                        LinearLayout linearLayout1 =(LinearLayout) this.headView.findViewById(R.id.layout_live_step);
                        if(linearLayout1.getChildCount()+1==i2)
                            headView.findViewById(R.id.line_down).setVisibility(View.GONE);
                        else{
                            headView.findViewById(R.id.line_down).setVisibility(View.VISIBLE);
                            headView.findViewById(R.id.line_down).setBackgroundColor(this.getResources().getColor(R.color.gray_gou));
                        }
                        break;
                }
                // Timeline rows are 45dp high, against 40dp for the plain rows.
                headView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(this, 45)));
                ((LinearLayout) this.headView.findViewById(R.id.layout_live_step)).addView(headView);
            }
        }
    }
    /**
     * 获取当前步骤完成状态
     */
    private boolean getCurrentStepStatus(NewcomersType newcomersType) {
        // Scans the items for the first one whose code matches the requested type, ignoring case,
        // and returns whether its completeStatus is 1. It returns false for a null or empty array,
        // when no item matches, and for any type other than GK_002, GK_003 and GK_004.
        if (null == mJsonArrLive || mJsonArrLive.length() <= 0)
            return false;
        switch (newcomersType) {
            case Type_GK_002:// 缴费
                for (int i = 0; i < mJsonArrLive.length(); i++) {
                    if ("GK_002".equalsIgnoreCase(mJsonArrLive.optJSONObject(i).optString("code")))
                        return 1 == mJsonArrLive.optJSONObject(i).optInt("completeStatus");
                }
                break;
            case Type_GK_003:// 专业选择
                for (int i = 0; i < mJsonArrLive.length(); i++) {
                    if ("GK_003".equalsIgnoreCase(mJsonArrLive.optJSONObject(i).optString("code")))
                        return 1 == mJsonArrLive.optJSONObject(i).optInt("completeStatus");
                }
                break;
            case Type_GK_004:// 宿舍选择
                for (int i = 0; i < mJsonArrLive.length(); i++) {
                    if ("GK_004".equalsIgnoreCase(mJsonArrLive.optJSONObject(i).optString("code")))
                        return 1 == mJsonArrLive.optJSONObject(i).optInt("completeStatus");
                }
                break;
        }
        return false;
    }
    /**
     * 获取当前步骤数据
     */
    private String getCurrentStepItem(NewcomersType newcomersType) {
        // Returns the first item whose code matches, as a JSON string, for TipActivity's "item"
        // extra. Only GK_002 and GK_003 are handled; any other type, no match or no array gives
        // null.
        if (null == mJsonArrLive || mJsonArrLive.length() <= 0)
            return null;
        switch (newcomersType) {
            case Type_GK_002:// 缴费
                for (int i = 0; i < mJsonArrLive.length(); i++) {
                    if ("GK_002".equalsIgnoreCase(mJsonArrLive.optJSONObject(i).optString("code")))
                        return mJsonArrLive.optJSONObject(i).toString();
                }
                break;
            case Type_GK_003:// 专业选择
                for (int i = 0; i < mJsonArrLive.length(); i++) {
                    if ("GK_003".equalsIgnoreCase(mJsonArrLive.optJSONObject(i).optString("code")))
                        return mJsonArrLive.optJSONObject(i).toString();
                }
                break;
        }
        return null;
    }
    /**
     * A null result and an Error result, the latter after a toast with its message, both redraw
     * from the stored fields, show the header and end the refresh.
     */
    @Override
    public void taskFinished(TaskType taskType, Object result,
                             boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);
        removeDialogCustom();
        if (null == result) {
            initView();
            headView.findViewById(R.id.all_view).setVisibility(View.VISIBLE);
            pullToRefreshListView.complete();
            return;
        } else if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            initView();
            headView.findViewById(R.id.all_view).setVisibility(View.VISIBLE);
            pullToRefreshListView.complete();
            return;
        }
        // For the enrol list task, each field is replaced only when its key is present, so a
        // response without "nextTache" keeps the previous nextObj. Any other task type with a
        // normal result does nothing here beyond the base call and dialog removal.
        switch (taskType) {
            case TaskOrMethod_NewcomersEnrollist:
                if (result instanceof JSONObject && ((JSONObject) result).has("items"))
                    mJsonArrLive = ((JSONObject) result).optJSONArray("items");
                if (result instanceof JSONObject && ((JSONObject) result).has("nextTache"))
                    nextObj = ((JSONObject) result).optJSONObject("nextTache");
                // initView must run before the header is made visible, so the old rows cleared by
                // the refresh are never shown without their replacements.
                initView();
                initData();
                headView.findViewById(R.id.all_view).setVisibility(View.VISIBLE);
                pullToRefreshListView.complete();
                break;
        }
    }

    private void initData() {

    }
}
