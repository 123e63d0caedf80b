/*
 * Loads one repair order from the server and shows it in the header of a pull-to-refresh list,
 * then lets the current role act on it. Each refresh requests the order by mOrderId; taskFinished
 * passes the returned repairOrder JSON to initView, which fills the shared header and then picks a
 * student, repair-personnel or inspector branch from the type extra and the repairStatus number.
 * Header actions (cancel, status submit, inspection approval, payment, comment) start further
 * DataLoader tasks whose results also arrive in taskFinished, and several of those end in another
 * refresh. A Handler registered with EventManager in onCreate and removed in onDestroy lets
 * message 69 trigger a refresh from elsewhere in the app.
 */
package com.bellavo.gky.repair;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.MsgDialog;
import com.priledor.PullToRefreshListView;
import com.priledor.RatingBarView;
import com.priledor.photoalbum.Bimp;
import com.priledor.pickerview.popwindow.OptionsPopWin;
import com.model.EventManager;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.WebViewActivity;
import com.bellavo.gky.pay.PayWebActivity;
import com.bellavo.gky.repair.adapter.RvImgAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the photo grid, upload state and task callback it inherits (mAdapter, mUpLoadPathList,
 * mUploadIndex, taskFinished) and is itself the refresh listener of the list and the click
 * listener of the cancel-order button.
 */
public class RepairDetailActivity extends UpLoadingImgActivity implements PullToRefreshListView.OnRefreshListener,View.OnClickListener {
    private PullToRefreshListView pullToRefreshListView;
    private View headView;
    /**
     * Request code for both screens that open RepairCommentActivity2; onActivityResult reloads on
     * any RESULT_OK except codes 10010 and 10011, so this value must stay different from those two
     * for comments to trigger a reload.
     */
    private int COMMENT_REQUEST_CODE = 102;                       // 评价
    /**
     * Order id as a string from the "orderId" extra. onRefresh skips loading when it is empty, and
     * the pay and comment paths pass it through Long.parseLong, so it must hold a decimal integer
     * there.
     */
    private String mOrderId;
    /**
     * Role string from the "type" extra, compared case-insensitively with repair_student and
     * repair_repair_personnel; any other value, including null, falls into the inspector branch.
     */
    private String userType;
    /**
     * Held per instance, so onDestroy unregisters the handler this activity registered.
     */
    private Handler handler;
    /**
     * Label picked in the repair-status popup, or in the inspector popup, which writes it too. It
     * stays null until a pick, and the repair-personnel submit button refuses to send while it is
     * null. startSend maps the label 已处理 to status 5 and every other label to 2. It is not reset
     * when the order reloads.
     */
    private String chooseStatus = null;
    /**
     * Written by handlerFaultMessage on every load and read after an inspection approval succeeds,
     * where repairType 1 means reload while other types may open the comment screen.
     */
    private int mRepairType;
    /**
     * Inspection result sent by the inspector submit button: 3 by default, 2 when the chosen text
     * is 拒绝. taskFinished reads it back to decide between reloading and opening the comment
     * screen.
     */
    private int mStatu;

    //请求code
    private int COST_REQUEST_CODE= 108;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_detail);
        setTitleText(R.string.repair_detail_title);

        // Both extras are read once here; a reload reuses them and never re-reads the intent.
        mOrderId = getIntent().getStringExtra("orderId");
        userType = getIntent().getStringExtra("type");

        // Builds the list and starts the first load, so the header appears only once the order
        // task finishes in taskFinished.
        initListView();

        // Created on the main thread, so messages posted to it run there and may touch the views
        // directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 69 is acted on, by reloading the order; other message codes are
                // ignored.
                switch (msg.what){
                    case 69:
                        onRefresh();
                        break;
                }
            }
        };
        // The same Handler object must be passed to removeHandlerListenner in onDestroy, which is
        // why it is kept in a field.
        EventManager.getInstance().setHandlerListenner(handler);
    }
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().removeHandlerListenner(handler);
    }

    private void initListView(){
        pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.lv);
        // The list body comes from ContentAdapter; the order details live in the header view that
        // initView adds on the first successful load.
        pullToRefreshListView.setAdapter(new ContentAdapter());
        pullToRefreshListView.setOnRefreshListener(this);
        // Starts the first load; the header is built only when the order task finishes.
        pullToRefreshListView.startRefresh();
    }


    private void initView(JSONObject repairOrderJson) {
        // The header is inflated and added only once. Later reloads rewrite the same views, so a
        // section shown on an earlier load stays shown unless the branch for the new state hides
        // it again.
        if (headView == null) {
            headView = LayoutInflater.from(this).inflate(R.layout.layout_repair_detail,null);
            pullToRefreshListView.addHeaderView(headView);
        }

        // Common fields and the three photo strips are filled first. The role branch runs last
        // because it may hide sections these steps showed, such as the repair photo strip when a
        // new photo grid is opened.
        initHeadMessage(repairOrderJson);
        initRepairMessage(repairOrderJson);

        initFaultPhoto(repairOrderJson);
        initRepairPhoto(repairOrderJson);
        initCommentPhoto(repairOrderJson);

        handlerFaultMessage(repairOrderJson);
    }
    private void handlerFaultMessage(JSONObject repairOrderJson){
        // optInt yields 0 when repairStatus is missing, so such an order is shown as waiting for
        // allocation.
        int statu = repairOrderJson.optInt("repairStatus");
        mRepairType = repairOrderJson.optInt("repairType");
        // Status 0 shows only the waiting panel, plus the cancel form for students, and returns
        // before any role branch runs.
        if (statu == 0){
            headView.findViewById(R.id.ll_repair_detail_wait_allcoate).setVisibility(View.VISIBLE);
            if ("repair_student".equalsIgnoreCase(userType)) {
                showUndoOrderView();
            }
            return;
        }
        if ("repair_student".equalsIgnoreCase(userType)) { // 学生界面
            handlerStudentStatus(repairOrderJson,statu);
        }else if ("repair_repair_personnel".equalsIgnoreCase(userType)) { // 维修人员
            handleMasterMessage(repairOrderJson,statu);
        }else{  // 巡检人员
            handleInspectorsMessage(repairOrderJson,statu);
        }
    }

    /**
     * Shows the cancel reason box and button and routes the button to this activity's onClick.
     */
    private void showUndoOrderView() {
        headView.findViewById(R.id.cancle_order_ll).setVisibility(View.VISIBLE);
        headView.findViewById(R.id.btn_undo_order).setVisibility(View.VISIBLE);
        headView.findViewById(R.id.btn_undo_order).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_undo_order:
                // The reason is validated by length: empty gives one toast, 1 to 9 or more than
                // 300 characters gives another, and 10 to 300 opens a confirmation dialog. For
                // example, 9 characters is rejected and 10 is accepted.
                final String string = ((EditText)headView.findViewById(R.id.tv_undo_order)).getText().toString();
                if (string.length() == 0) {
                    Toast.makeText(this, R.string.undo_repair_message, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (string.length() < 10 || string.length() > 300) {
                    Toast.makeText(this, R.string.undo_repair_alert_message, Toast.LENGTH_SHORT).show();
                } else {
                    // The listener runs when the dialog's left button is pressed; the right button
                    // gets no listener.
                    Utils.showTipsDialog(mContext, "温馨提示", "确定取消保修单吗？", "确定", "取消", new MsgDialog.LeftBtnClickListener() {
                        @Override
                        public void onClick() {
                            // Sends the order params plus cancelExplanation; on success
                            // taskFinished shows a toast, sets RESULT_OK and closes this screen.
                            HashMap<String,Object> param = DataLoader.getInstance().getRepairOrderParams(mOrderId);
                            param.put("cancelExplanation",string);
                            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_RepairCancelRepairOrder, param,RepairDetailActivity.this);
                        }
                    },null);
                }
                break;
        }
    }

    /**
     * Decides whether the inspector can submit now or only sees earlier results. With no
     * inspectType key the inspection panel is hidden. Type 1 with inspectStatus 1 opens the submit
     * button and input; type 1 with any other status shows results read-only through
     * dealInspectors.
     */
    private void dealInspector(JSONObject json) {

        if (json.has("inspectType")) {
            if (json.optInt("inspectType") == 1) {
                if (json.optInt("inspectStatus") == 1) {
                    Button b = (Button)headView.findViewById(R.id.btn_repair_detail);
                    b.setText("提交");
                    b.setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_inspector_deal).setVisibility(View.VISIBLE);
                } else {
                    dealInspectors(json);
                }
            } else {
                // For other inspection types with inspectStatus 1, dealInspectors runs first
                // because it hides the submit button and input; they are then shown again and the
                // result title is changed, so swapping this order would leave them hidden.
                if (json.optInt("inspectStatus") == 1) {
                    dealInspectors(json);
                    findViewById(R.id.layout_repair_detail_inspectors).setVisibility(View.VISIBLE);
                    Button b = (Button)headView.findViewById(R.id.btn_repair_detail);
                    b.setText("提交");
                    b.setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_inspector_deal).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_inspector_choose_status_title)).setText("维修巡查结果：");
                } else {
                    dealInspectors(json);
                }

            }
        } else {
            findViewById(R.id.layout_repair_detail_inspectors).setVisibility(View.GONE);
        }
    }

    /**
     * Shows earlier inspection results read-only. It first hides the submit button and input, then
     * walks inspectList: entries with inspectType 1 fill the cost-result row, others fill the
     * repair-result row, and inspectStatus 3 shows 通过 while any other value shows 拒绝. For example
     * [{type 1, status 3}, {type 2, status 2}] shows 通过 for cost and 拒绝 for repair.
     */
    private void dealInspectors(JSONObject json) {
        headView.findViewById(R.id.btn_repair_detail).setVisibility(View.GONE);
        findViewById(R.id.ll_inspector_deal).setVisibility(View.GONE);
        JSONArray jary = null;
        jary = json.optJSONArray("inspectList");
        boolean isAllGone = true;
        // A missing or empty inspectList skips the loop, leaving isAllGone true so the panel is
        // hidden below.
        if (jary != null && jary.length() > 0){
            for (int i = 0; i < jary.length(); i++) {
                JSONObject tempJson = jary.optJSONObject(i);
                if (tempJson == null) {
                    continue;
                }
                // Each entry writes over the same row views, so when several entries share a type
                // the last one in the list is what is shown.
                if (tempJson.optInt("inspectType") == 1) {
                    findViewById(R.id.layout_repair_detail_inspectors).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_cost_inspector_detail_result).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.tv_cost_inspector_result)).setText(tempJson.optInt("inspectStatus") == 3 ?"通过":"拒绝");
                    ((TextView)findViewById(R.id.tv_cost_inspector_remark)).setText(tempJson.optString("inspectContext"));
                } else {
                    // While the order itself awaits repair inspection (status 1, type 2), repair
                    // results are hidden; a later type 1 entry shows the panel again, so the
                    // result depends on list order.
                    if ((json.optInt("inspectStatus") == 1) && (json.optInt("inspectType") == 2)){
                        findViewById(R.id.layout_repair_detail_inspectors).setVisibility(View.GONE);
                        findViewById(R.id.ll_repair_inspector_detail_result).setVisibility(View.GONE);
                        isAllGone = false;
                        continue;
                    }
                    findViewById(R.id.layout_repair_detail_inspectors).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_repair_inspector_detail_result).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.tv_repair_inspector_result)).setText(tempJson.optInt("inspectStatus") == 3 ?"通过":"拒绝");
                    ((TextView)findViewById(R.id.tv_repair_inspector_remark)).setText(tempJson.optString("inspectContext"));
                }
                isAllGone = false;
            }
        }
        // Only when no entry was handled, because the list was empty or every element was not an
        // object, is the whole panel hidden.
        if(isAllGone){
            findViewById(R.id.layout_repair_detail_inspectors).setVisibility(View.GONE);
        }
    }

    // 巡查人员界面逻辑
    private void handleInspectorsMessage(JSONObject repairOrderJson,int statu) {
        // Inspector view. Statuses 1 and 2 may open the submit form through dealInspector; 3, 5
        // and 6 show results read-only; 4 hides the button and then lets dealInspector decide.
        // After the switch, remark, charge, chooser and submit handling are set the same way for
        // every status.
        Button button = (Button)headView.findViewById(R.id.btn_repair_detail);
        // Defaults to 1 when the key is absent; the value is also captured by the submit listener
        // and sent as inspectType.
        int inspectType = repairOrderJson.optInt("inspectType",1);
        findViewById(R.id.layout_repair_detail_inspectors).setVisibility(View.VISIBLE);
        switch (statu) {

            // Statuses 1 and 2 are handled the same way; inspectType 2 shows the
            // waiting-for-inspection text and message block, and other types hide the block.
            case 1:
                dealInspector(repairOrderJson);
                if (inspectType == 2) {
                    ((TextView)headView.findViewById(R.id.tv_repair_detail_status)).setText(R.string.wait_inspected_confirmed);
                    findViewById(R.id.layout_repair_detail_msg).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layout_repair_detail_msg).setVisibility(View.GONE);
                }
                break;

            case 2:

                dealInspector(repairOrderJson);
                if (inspectType == 2) {
                    ((TextView)headView.findViewById(R.id.tv_repair_detail_status)).setText(R.string.wait_inspected_confirmed);
                    findViewById(R.id.layout_repair_detail_msg).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layout_repair_detail_msg).setVisibility(View.GONE);
                }
                break;
            // Status 3 locks the chooser, marks the charge as awaiting payment and shows results
            // read-only.
            case 3: //待维修      巡检人维修审查
                headView.findViewById(R.id.ll_repair_detail_choose_status).removeCallbacks(null);
                headView.findViewById(R.id.ll_repair_detail_choose_status).setClickable(false);
                headView.findViewById(R.id.ll_repair_charge_status).setVisibility(View.VISIBLE);
                ((TextView)headView.findViewById(R.id.tv_repair_charge_status)).setText("待支付");
                button.setVisibility(View.GONE);
                dealInspectors(repairOrderJson);
                if (inspectType == 2) {
                    ((TextView)headView.findViewById(R.id.tv_repair_detail_status)).setText(R.string.wait_inspected_confirmed);
                    findViewById(R.id.layout_repair_detail_msg).setVisibility(View.VISIBLE);
                }else {
                    ((TextView)headView.findViewById(R.id.tv_repair_detail_status)).setText("待维修");
                    findViewById(R.id.layout_repair_detail_msg).setVisibility(View.GONE);
                }
                break;
            // Status 4 sets the payment date if present and the waiting text by inspectType, hides
            // the button, and only then calls dealInspector.
            case 4: //待已维修  巡检人维修审查
                findViewById(R.id.ll_repair_charge_status).setVisibility(View.VISIBLE);
                if (repairOrderJson.has("paymentDate")) {
                    ((TextView)headView.findViewById(R.id.tv_repair_charge_pay_date)).setText(repairOrderJson.optString("paymentDate"));
                }
                if (inspectType == 2) {
                    findViewById(R.id.layout_repair_detail_msg).setVisibility(View.VISIBLE);
                    ((TextView)headView.findViewById(R.id.tv_repair_detail_status)).setText(R.string.wait_inspected_confirmed);
                } else {
                    findViewById(R.id.layout_repair_detail_msg).setVisibility(View.GONE);
                    ((TextView)headView.findViewById(R.id.tv_repair_detail_status)).setText("待维修");
                }
                button.setVisibility(View.GONE);
                // This call comes after the button is hidden so that dealInspector can show it
                // again when an inspection is still open (inspectStatus 1).
                dealInspector(repairOrderJson);
                break;
            case 5: //已维修
                dealInspectors(repairOrderJson);
                headView.findViewById(R.id.ll_repair_detail_comment).setVisibility(View.GONE);
                headView.findViewById(R.id.tv_repair_detail_no_comment).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.tv_repair_detail_no_comment)).setText("待评价");
                findViewById(R.id.layout_repair_detail_msg).setVisibility(View.GONE);
                ((TextView)headView.findViewById(R.id.tv_repair_detail_status)).setText("已维修");
                break;
            // Status 6 shows finish time, the comment block and the ratings; evaluateQuality 2 is
            // shown as 是 and any other value as 否.
            case 6: //已完成   维修人人审查
                dealInspectors(repairOrderJson);
                headView.findViewById(R.id.ll_repair_detail_repair_finish_time).setVisibility(View.VISIBLE);
                ((TextView)headView.findViewById(R.id.tv_repair_detail_repair_finish_time)).setText(repairOrderJson.optString("repairDate"));
                headView.findViewById(R.id.layout_repair_detail_comment).setVisibility(View.VISIBLE);
                headView.findViewById(R.id.ll_repair_detail_comment).setVisibility(View.VISIBLE);
                ((TextView)headView.findViewById(R.id.tv_repair_detail_comment_compliance)).setText(String.format(getResources().getString(R.string.repair_comment_compliance),(repairOrderJson.optInt("evaluateQuality") == 2)?"是":"否"));
                ((TextView)headView.findViewById(R.id.tv_repair_detail_comment)).setText(getString(R.string.repair_comment)+"："+repairOrderJson.optString("evaluateContext"));
                setEvaluateStar(repairOrderJson);
                ((TextView) findViewById(R.id.tv_repair_detail_status)).setText("已维修");
                break;
        }

        // The result remark is shown only when the key exists and Utils.isTextEmptyNull does not
        // report it as empty.
        if (repairOrderJson.has("repairRemark") && !Utils.isTextEmptyNull(repairOrderJson.optString("repairRemark"))){
            headView.findViewById(R.id.ll_deal_detail).setVisibility(View.VISIBLE);
            ((TextView)headView.findViewById(R.id.tv_repair_detail_result)).setText(repairOrderJson.optString("repairRemark"));
        }else{
            headView.findViewById(R.id.ll_deal_detail).setVisibility(View.GONE);
        }
        headView.findViewById(R.id.ll_repair_personnel).setVisibility(View.GONE);

        // Any order with a money key shows the charge; inspectors never get the pay button.
        if (repairOrderJson.has("money")) {
            headView.findViewById(R.id.layout_repair_detail_charge).setVisibility(View.VISIBLE);
            headView.findViewById(R.id.ll_repair_detail_charge_pay).setVisibility(View.VISIBLE);
            ((TextView)headView.findViewById(R.id.tv_repair_charge_name)).setText(repairOrderJson.optString("moneyRemark"));
            ((TextView)headView.findViewById(R.id.tv_repair_charge_money)).setText(repairOrderJson.optString("money") + "元");
            headView.findViewById(R.id.btn_repair_pay).setVisibility(View.GONE);

            // From status 4 on, the payment date row replaces the payment status row, overriding
            // what case 4 showed above.
            if (statu >= 4) {
                headView.findViewById(R.id.ll_repair_pay_date).setVisibility(View.VISIBLE);
                ((TextView)headView.findViewById(R.id.tv_repair_charge_pay_date)).setText(repairOrderJson.optString("paymentDate"));
                headView.findViewById(R.id.ll_repair_charge_status).setVisibility(View.GONE);
            }
        }
        // The chooser listener is attached again on every load; setOnClickListener replaces the
        // previous one.
        headView.findViewById(R.id.ll_inspector_choose_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInspectorsPopUpWindow(0);
            }
        });
        // The chosen text is read from the view at click time: 拒绝 sends inspectStatus 2, any other
        // text, including the view's text when nothing was picked, sends 3.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remark = ((EditText)headView.findViewById(R.id.et_inspector_remark)).getText().toString().trim();
                TextView tv = (TextView)headView.findViewById(R.id.tv_inspector_choose_status);
                mStatu = 3;
                if (tv.getText().toString().equals("拒绝"))
                {
                    mStatu = 2;
                }
                // The result returns in taskFinished under TaskOrMethod_GKY_RepairInspectApproval.
                HashMap<String,Object> map = new HashMap<String, Object>();
                map.put("orderId",mOrderId);
                map.put("inspectType",inspectType);
                map.put("inspectStatus", mStatu);
                map.put("inspectContext",remark);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_RepairInspectApproval, map, RepairDetailActivity.this);
            }
        });
    }

    /**
     * 维修人员处理
     */
    private void handleMasterMessage(final JSONObject repairOrderJson, final int statu) {
        // Repair-personnel view. The submit button starts visible as 提交 and later steps hide it
        // depending on status and inspection state. Statuses 1 and 2 share a branch; an
        // inspectStatus of 3, or of 2 with inspectType 2, opens the deal form with a photo grid.
        // Statuses 3 to 6 are mostly read-only, and several settings after the switch apply to
        // every status.
        final Button button = (Button)headView.findViewById(R.id.btn_repair_detail);
        button.setText("提交");
        button.setVisibility(View.VISIBLE);
        // Both default to 1 when the key is absent, so an order without them fails the deal-form
        // test below.
        final int inspectType = repairOrderJson.optInt("inspectType",1);
        final int inspectStatus = repairOrderJson.optInt("inspectStatus",1);
        // The chooser opens a popup whose options depend on the current status; the pick is stored
        // in chooseStatus.
        headView.findViewById(R.id.ll_repair_detail_choose_status).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPopUpWindow(statu, 0);
            }
        });

        // The deal text is prefilled from repairRemark so a reload keeps earlier text visible.
        final EditText etDealState = (EditText) headView.findViewById(R.id.tv_repair_detail_deal_state);
        // 处理结果
        if (repairOrderJson.has("repairRemark") && !Utils.isTextEmptyNull(repairOrderJson.optString("repairRemark"))) {
            etDealState.setText(repairOrderJson.optString("repairRemark"));
        }

        switch (statu) {
            case 1:
            case 2:
                // An order that carries inspectType is shown as waiting for inspection; without it
                // the deal form opens directly.
                if (repairOrderJson.has("inspectType")) {
                    button.setVisibility(View.GONE);
                    findViewById(R.id.ll_repair_detail_reapirman).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_repair_detail_deal).setVisibility(View.GONE);
                    findViewById(R.id.ll_repair_personnel).setVisibility(View.GONE);
                    dealInspectors(repairOrderJson);
                    ((TextView)headView.findViewById(R.id.tv_repair_detail_status)).setText(R.string.wait_inspected_confirmed);
                    findViewById(R.id.ll_repair_img).setVisibility(View.GONE);
                    headView.findViewById(R.id.ll_repair_detail_charge_add_cost).setVisibility(View.VISIBLE);
                    headView.findViewById(R.id.layout_repair_detail_charge).setVisibility(View.VISIBLE);
                    // With a non-empty moneyRemark the existing charge is shown with an edit link
                    // and the add-cost entry is hidden. Money goes through optDouble, so "30" is
                    // shown as "30.0元", but the money step after the switch rewrites it with
                    // optString whenever the money key exists.
                    if (!Utils.isTextEmptyNull(repairOrderJson.optString("moneyRemark"))) {
                        headView.findViewById(R.id.ll_repair_detail_charge_pay).setVisibility(View.VISIBLE);
                        headView.findViewById(R.id.ll_repair_charge_status).setVisibility(View.VISIBLE);
                        headView.findViewById(R.id.btn_repair_pay).setVisibility(View.GONE);
                        headView.findViewById(R.id.tv_edit).setVisibility(View.VISIBLE);
                        ((TextView)headView.findViewById(R.id.tv_repair_charge_name)).setText(repairOrderJson.optString("moneyRemark"));
                        ((TextView)findViewById(R.id.tv_repair_charge_money)).setText(repairOrderJson.optDouble("money",0)+"元");
                        headView.findViewById(R.id.ll_repair_detail_charge_add_cost).setVisibility(View.GONE);
                    }
                    // inspectStatus 2 shows 待维修, anything else the waiting text, and status 1
                    // hides the charge block entirely.
                    if (repairOrderJson.has("inspectStatus")) {
                        if (repairOrderJson.optInt("inspectStatus") == 2) {
                            ((TextView)headView.findViewById(R.id.tv_repair_detail_status)).setText("待维修");
                        }else {
                            ((TextView)headView.findViewById(R.id.tv_repair_detail_status)).setText(R.string.wait_inspected_confirmed);
                        }
                        if (repairOrderJson.optInt("inspectStatus") == 1) {
                            headView.findViewById(R.id.layout_repair_detail_charge).setVisibility(View.GONE);
                        }
                    }

                    if (repairOrderJson.has("repairRemark") && !Utils.isTextEmptyNull(repairOrderJson.optString("repairRemark"))) {
                        headView.findViewById(R.id.ll_deal_detail).setVisibility(View.VISIBLE);
                        ((TextView)headView.findViewById(R.id.tv_repair_detail_result)).setText(repairOrderJson.optString("repairRemark"));
                    }
                } else {

                    // The branch without inspection opens the deal form and a fresh photo grid;
                    // initRepairGv also clears any images picked before.
                    headView.findViewById(R.id.ll_repair_detail_charge_add_cost).setVisibility(View.VISIBLE);
                    headView.findViewById(R.id.ll_repair_detail_reapirman).setVisibility(View.GONE);
                    findViewById(R.id.ll_repair_detail_deal).setVisibility(View.VISIBLE);
                    headView.findViewById(R.id.layout_repair_detail_charge).setVisibility(View.VISIBLE);
                    initRepairGv();
                }

                // Only the chooser label changes to 推迟; chooseStatus is not set, so submitting
                // still needs a pick from the popup.
                if (statu == 2) {
                    ((TextView)headView.findViewById(R.id.tv_repair_detail_choose_status)).setText("推迟");
                }

                // Opens the cost screen in add mode (false), passing whether repairType is 2.
                headView.findViewById(R.id.ll_repair_detail_charge_add_cost).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddRepairCostActivity.StartAct(RepairDetailActivity.this, mOrderId, false, repairOrderJson.optInt("repairType") == 2);
                    }
                });

                // When inspectStatus exists, this block overrides the visibility set above. For
                // example inspectStatus 3 opens the deal form, inspectStatus 2 with inspectType 2
                // also opens it, and inspectStatus 2 with inspectType 1 shows the waiting view
                // with no button.
                if(repairOrderJson.has("inspectStatus")){
                    if (inspectStatus == 3 || (inspectStatus == 2 && inspectType == 2)){
                        findViewById(R.id.ll_repair_detail_deal).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_repair_detail_reapirman).setVisibility(View.GONE);
                        findViewById(R.id.ll_repair_img).setVisibility(View.VISIBLE);
                        initRepairGv();
                        findViewById(R.id.ll_repair_detail_photo).setVisibility(View.GONE);
                        button.setVisibility(View.VISIBLE);
                    }else {
                        findViewById(R.id.ll_repair_detail_reapirman).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_repair_detail_deal).setVisibility(View.GONE);
                        findViewById(R.id.ll_repair_personnel).setVisibility(View.GONE);
                        findViewById(R.id.ll_repair_img).setVisibility(View.GONE);
                        button.setVisibility(View.GONE);
                    }

                    // The edit link stays available until the inspection is approved with status
                    // 3.
                    if (inspectStatus != 3) {
                        headView.findViewById(R.id.tv_edit).setVisibility(View.VISIBLE);
                    }else {
                        headView.findViewById(R.id.tv_edit).setVisibility(View.GONE);
                    }
                    if (inspectStatus == 1){
                        ((TextView) headView.findViewById(R.id.tv_repair_detail_status)).setText(R.string.wait_inspected_confirmed);
                    }else{
                        ((TextView)headView.findViewById(R.id.tv_repair_detail_status)).setText("待维修");
                    }
                }
                break;
            // Status 3 shows results read-only; the lock on the chooser and deal text comes after
            // the switch.
            case 3: //待维修
                dealInspectors(repairOrderJson);
                headView.findViewById(R.id.ll_repair_detail_comment).setVisibility(View.GONE);
                headView.findViewById(R.id.tv_repair_detail_no_comment).setVisibility(View.GONE);
                findViewById(R.id.layout_repair_detail_msg).setVisibility(View.GONE);
                break;
            // Status 4 uses the same deal-form test as statuses 1 and 2, so the form opens only
            // after the inspection allows it.
            case 4: //待已维修
                dealInspectors(repairOrderJson);
                findViewById(R.id.layout_repair_detail_msg).setVisibility(View.VISIBLE);
                if (inspectStatus == 3 || (inspectStatus == 2 && inspectType == 2)){
                    findViewById(R.id.ll_repair_detail_deal).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_repair_detail_reapirman).setVisibility(View.GONE);
                    findViewById(R.id.ll_repair_img).setVisibility(View.VISIBLE);
                    initRepairGv();
                    findViewById(R.id.ll_repair_detail_photo).setVisibility(View.GONE);
                    button.setVisibility(View.VISIBLE);
                }else {
                    ((TextView)headView.findViewById(R.id.tv_repair_detail_status)).setText(R.string.wait_inspected_confirmed);
                    findViewById(R.id.ll_repair_detail_reapirman).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_repair_detail_deal).setVisibility(View.GONE);
                    findViewById(R.id.ll_repair_personnel).setVisibility(View.GONE);
                    findViewById(R.id.ll_repair_img).setVisibility(View.GONE);
                    button.setVisibility(View.GONE);
                }
                headView.findViewById(R.id.ll_repair_detail_comment).setVisibility(View.GONE);
                headView.findViewById(R.id.tv_repair_detail_no_comment).setVisibility(View.GONE);
                if (repairOrderJson.has("repairRemark") && !Utils.isTextEmptyNull(repairOrderJson.optString("repairRemark"))) {
                    ((TextView)findViewById(R.id.tv_repair_detail_result)).setText(repairOrderJson.optString("repairRemark"));
                    headView.findViewById(R.id.ll_deal_detail).setVisibility(View.VISIBLE);
                }else {
                    headView.findViewById(R.id.ll_deal_detail).setVisibility(View.GONE);
                }
                break;
            case 5: //已维修
                dealInspectors(repairOrderJson);
                headView.findViewById(R.id.ll_repair_detail_comment).setVisibility(View.GONE);
                headView.findViewById(R.id.tv_repair_detail_no_comment).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.tv_repair_detail_no_comment)).setText("待评价");
                findViewById(R.id.layout_repair_detail_msg).setVisibility(View.VISIBLE);
                ((TextView)headView.findViewById(R.id.tv_repair_detail_status)).setText("已维修");
                if (repairOrderJson.has("repairRemark") && !Utils.isTextEmptyNull(repairOrderJson.optString("repairRemark"))) {
                    headView.findViewById(R.id.ll_deal_detail).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.tv_repair_detail_result)).setText(repairOrderJson.optString("repairRemark"));
                }else {
                    headView.findViewById(R.id.ll_deal_detail).setVisibility(View.GONE);
                }
                break;
            case 6: //已完成
                dealInspectors(repairOrderJson);
                headView.findViewById(R.id.ll_repair_detail_repair_finish_time).setVisibility(View.VISIBLE);
                ((TextView)headView.findViewById(R.id.tv_repair_detail_repair_finish_time)).setText(repairOrderJson.optString("repairDate"));
                headView.findViewById(R.id.layout_repair_detail_comment).setVisibility(View.VISIBLE);
                headView.findViewById(R.id.ll_repair_detail_comment).setVisibility(View.VISIBLE);
                ((TextView)headView.findViewById(R.id.tv_repair_detail_comment_compliance)).setText(String.format(getResources().getString(R.string.repair_comment_compliance),(repairOrderJson.optInt("evaluateQuality") == 2)?"是":"否"));
                ((TextView)headView.findViewById(R.id.tv_repair_detail_comment)).setText(getString(R.string.repair_comment)+"："+repairOrderJson.optString("evaluateContext"));
                setEvaluateStar(repairOrderJson);
                ((TextView)findViewById(R.id.tv_repair_detail_status)).setText("已维修");
                if (repairOrderJson.has("repairRemark") && !Utils.isTextEmptyNull(repairOrderJson.optString("repairRemark"))) {
                    ((TextView)findViewById(R.id.tv_repair_detail_result)).setText(repairOrderJson.optString("repairRemark"));
                    headView.findViewById(R.id.ll_deal_detail).setVisibility(View.VISIBLE);
                }else {
                    headView.findViewById(R.id.ll_deal_detail).setVisibility(View.GONE);
                }
                break;
        }
        // Runs for every status: a non-empty moneyRemark shows the charge, and the payment status
        // row is hidden when no money key exists.
        if (repairOrderJson.has("moneyRemark") && !Utils.isTextEmptyNull(repairOrderJson.optString("moneyRemark"))) {
            headView.findViewById(R.id.layout_repair_detail_charge).setVisibility(View.VISIBLE);
            headView.findViewById(R.id.ll_repair_detail_charge_pay).setVisibility(View.VISIBLE);
            ((TextView)headView.findViewById(R.id.tv_repair_charge_name)).setText(repairOrderJson.optString("moneyRemark"));
            ((TextView)headView.findViewById(R.id.tv_repair_charge_money)).setText(repairOrderJson.optDouble("money",0)+"元");
            if (!repairOrderJson.has("money")) {
                headView.findViewById(R.id.ll_repair_charge_status).setVisibility(View.GONE);
            }
            headView.findViewById(R.id.btn_repair_pay).setVisibility(View.GONE);
        }

        // These run after the switch, so they win over anything a case showed, including the
        // finish time set for status 6.
        headView.findViewById(R.id.ll_repair_personnel).setVisibility(View.GONE);
        headView.findViewById(R.id.ll_repair_detail_repair_finish_time).setVisibility(View.GONE);

        // With a money key the amount is rewritten with optString, so a JSON number 30 shows as
        // "30元".
        if (repairOrderJson.has("money")) {
            headView.findViewById(R.id.ll_repair_detail_charge_pay).setVisibility(View.VISIBLE);
            ((TextView)headView.findViewById(R.id.tv_repair_charge_name)).setText(repairOrderJson.optString("moneyRemark"));
            ((TextView)headView.findViewById(R.id.tv_repair_charge_money)).setText(repairOrderJson.optString("money") + "元");
            headView.findViewById(R.id.btn_repair_pay).setVisibility(View.GONE);

        }

        // setOnClickListener above made the chooser clickable, so setClickable(false) must come
        // after it to lock it. Removing the key listener makes the deal text read-only, and the
        // submit button is hidden.
        if (statu == 3) {
            headView.findViewById(R.id.ll_repair_detail_choose_status).removeCallbacks(null);
            headView.findViewById(R.id.ll_repair_detail_choose_status).setClickable(false);
            headView.findViewById(R.id.ll_repair_charge_status).setVisibility(View.VISIBLE);
            ((TextView)headView.findViewById(R.id.tv_repair_charge_status)).setText("待支付");
            etDealState.setFocusable(false);
            etDealState.setKeyListener(null);
            button.setVisibility(View.GONE);
        }

        // A payment date exists from status 4 on; it replaces the payment status row.
        if (statu >=4 && repairOrderJson.has("paymentDate")) {
            findViewById(R.id.ll_repair_pay_date).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_repair_charge_status).setVisibility(View.GONE);
            ((TextView)headView.findViewById(R.id.tv_repair_charge_pay_date)).setText(repairOrderJson.optString("paymentDate"));
        }

        // Opens the cost screen in edit mode (true) with the same repairType flag.
        headView.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddRepairCostActivity.StartAct(RepairDetailActivity.this, mOrderId, true, repairOrderJson.optInt("repairType") == 2);
            }
        });
        // Submit needs a picked status. Pending images in Bimp.base64Arr go through startUpload;
        // otherwise startSend posts the status directly.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (chooseStatus == null) {
                    Toast.makeText(mContext,"请先选状态",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Text that Utils.isTextEmptyNull reports as empty is replaced by an empty string
                // before it is sent as repairRemark.
                if (Utils.isTextEmptyNull(etDealState.getText().toString())) {
                    etDealState.setText("");
                }
                // Dialog 1001 stays up until the status-submit result arrives, where
                // removeDialogCustom closes it.
                showDialogCustom(1001);
                // 有图片上传,
                if (Bimp.base64Arr != null && Bimp.base64Arr.size() > 0) {
                    startUpload();
                } else {    // 提交内容但不上传图片
                    startSend();
                }
            }
        });
    }

    /**
     * Options come from repair_Status. Status 1 drops the second entry, and every other status
     * keeps only the first. With three entries, status 1 offers entries 0 and 2 and status 2
     * offers entry 0. The only caller passes index 0 as the initial selection.
     */
    @SuppressWarnings("WeakerAccess")
    private void showPopUpWindow(int statu,int index) {
        String [] array = getResources().getStringArray(R.array.repair_Status);
        // Copied into an ArrayList because the fixed-size list from Arrays.asList rejects remove
        // and clear.
        final List<String> list1 = new ArrayList<String>(Arrays.asList(array));
        if (statu == 1) {
            list1.remove(1);
        }else {
            list1.clear();
            list1.add(array[0]);
        }
        OptionsPopWin win = new OptionsPopWin(this, list1,index);
        win.setOnOptionsPopWinListener(new OptionsPopWin.OnOptionsPopWinListener() {
            public void onSureClicke(String text, int position) {
                TextView tv = (TextView)headView.findViewById(R.id.tv_repair_detail_choose_status);
                tv.setText(text);
                tv.setTextColor(Color.parseColor("#2cc0bb"));
                // The label text itself is stored, and startSend compares it with 已处理.
                chooseStatus = text;
            }
            public void onSelectListener(int position) {
            }
        });
        win.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Inspector popup with the full repair_Inspectors_Status list. It also writes chooseStatus,
     * but the inspector submit reads the chosen text from the TextView instead.
     */
    @SuppressWarnings("WeakerAccess")
    private void showInspectorsPopUpWindow(int index) {
        String [] array = getResources().getStringArray(R.array.repair_Inspectors_Status);
        List<String> list = new ArrayList<String>(Arrays.asList(array));
        OptionsPopWin win = new OptionsPopWin(this, list,index);
        win.setOnOptionsPopWinListener(new OptionsPopWin.OnOptionsPopWinListener() {
            public void onSureClicke(String text, int position) {
                TextView tv = (TextView)headView.findViewById(R.id.tv_inspector_choose_status);
                tv.setText(text);
                tv.setTextColor(Color.parseColor("#2cc0bb"));
                chooseStatus = text;
            }
            public void onSelectListener(int position) {
            }
        });
        win.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Opens a fresh photo grid. It clears the static Bimp lists and the inherited upload list and
     * index first, so images picked for an earlier form are not uploaded with this one.
     */
    private void initRepairGv() {
        headView.findViewById(R.id.ll_repair_img).setVisibility(View.VISIBLE);
        if (Bimp.drr != null && !Bimp.drr.isEmpty()) {
            Bimp.drr.clear();
        }
        if (Bimp.bmp != null && !Bimp.bmp.isEmpty()) {
            Bimp.bmp.clear();
        }
        if (Bimp.base64Arr != null && !Bimp.base64Arr.isEmpty()) {
            Bimp.base64Arr.clear();
        }
        if (mUpLoadPathList != null && !mUpLoadPathList.isEmpty()) {
            mUpLoadPathList.clear();
        }
        if (mUploadIndex > 0 ) {
            mUploadIndex = 0;
        }

        // The upload resource type is set here, before any upload starts from the submit button.
        mGridView = (StaticGridView)findViewById(R.id.gv_repair_pics);
        mUploadingResourceType = "56";
        // The adapter is created once, with at most 3 images in 3 columns; later calls only
        // refresh it. The photo album dialog is set up only for repair personnel, with
        // isShowAlbum(false).
        if (mAdapter == null){
            mAdapter = new GridAdapter(mContext);
            mAdapter.setImgMaxSize(3);
            mAdapter.setColums(3);
            mAdapter.update();
            initStaticGridView();
            if ("repair_repair_personnel".equalsIgnoreCase(userType)) {
                initPhotoAlbumDialog();
                mPhotoAlbumDialog.isShowAlbum(false);
            }
        }else {
            mAdapter.notifyDataSetChanged();
            mAdapter.update();
        }
    }

    /**
     * Student view: shows the assigned repair person with a call icon, then per status the cancel
     * form (0, 1), the 推迟 label (2), payment (3, 4), the comment button (5), the finished comment
     * (6) or the cancellation details (8).
     */
    private void handlerStudentStatus(JSONObject repairOrderJson,int statu) {
        headView.findViewById(R.id.ll_repair_detail_reapirman).setVisibility(View.VISIBLE);
        ((TextView)headView.findViewById(R.id.tv_repair_detail_repairName)).setText(repairOrderJson.optString("repairUserXm"));
        if (repairOrderJson.has("repairRemark") && !Utils.isTextEmptyNull(repairOrderJson.optString("repairRemark"))) {
            ((TextView)headView.findViewById(R.id.tv_repair_detail_result)).setText(repairOrderJson.optString("repairRemark"));
        }
        final TextView tv = (TextView)headView.findViewById(R.id.tv_repair_detail_status);
        headView.findViewById(R.id.iv_repair_detail_repairName).setVisibility(View.VISIBLE);
        // The phone number is read from the JSON when the icon is clicked and passed to Utils.call
        // as is; a missing key gives an empty string.
        headView.findViewById(R.id.iv_repair_detail_repairName).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String number = repairOrderJson.optString("repairUserPhone");
                callUpSomeOne(number);
            }
        });
        switch (statu) {
            case 0:
            case 1:
                showUndoOrderView();
                break;
            case 2: //已推迟
                tv.setText("推迟");
                break;
            case 3: //待支付
            case 4: //待维修
                // Status 3 creates a service order for payment with the money fields of this
                // order; the result goes to the SaveServerOrder case, which opens PayWebActivity.
                // mOrderId must parse as a long here.
                if (statu == 3) {
                    headView.findViewById(R.id.btn_repair_pay).setOnClickListener(new View.OnClickListener() {
                        @SuppressWarnings("JavaDoc")
                        public void onClick(View v) {
                            //维修订单关联服务商订单
                            HashMap<String,Object> map = new HashMap<String, Object>();
                            map.put("resourceType", "31");
                            map.put("resourceId", Long.parseLong(mOrderId));
                            map.put("moneyDescription", repairOrderJson.optString("moneyRemark"));
                            map.put("ecardMoney", repairOrderJson.optString("money"));
                            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SaveServerOrder,map,RepairDetailActivity.this);
                        }
                    });
                }else {
                    // Status 4 is already paid, so the pay button is hidden and the payment date
                    // replaces the status row when present.
                    headView.findViewById(R.id.btn_repair_pay).setVisibility(View.GONE);
                    if (repairOrderJson.has("paymentDate")) {
                        findViewById(R.id.ll_repair_charge_status).setVisibility(View.GONE);
                        findViewById(R.id.ll_repair_pay_date).setVisibility(View.VISIBLE);
                        ((TextView)headView.findViewById(R.id.tv_repair_charge_pay_date)).setText(repairOrderJson.optString("paymentDate"));
                    }
                }
                headView.findViewById(R.id.layout_repair_detail_charge).setVisibility(View.VISIBLE);
                headView.findViewById(R.id.ll_repair_detail_charge_pay).setVisibility(View.VISIBLE);
                ((TextView)headView.findViewById(R.id.tv_repair_charge_name)).setText(repairOrderJson.optString("moneyRemark"));
                ((TextView)headView.findViewById(R.id.tv_repair_charge_money)).setText(repairOrderJson.optString("money") + "元");
                break;
            case 5: //已维修
                headView.findViewById(R.id.ll_repair_detail_repair_finish_time).setVisibility(View.VISIBLE);
                ((TextView)headView.findViewById(R.id.tv_repair_detail_repair_finish_time)).setText(repairOrderJson.optString("repairDate"));

                //评价状态
                String evaluateStatus = repairOrderJson.optString("repairType");

                // The comment gate reads repairType as a string: "1" shows the comment button and
                // block, "2" hides them, and any other value leaves them as an earlier load set
                // them.
                if (TextUtils.equals(evaluateStatus, "1")) {
                    //可以评价
                    headView.findViewById(R.id.layout_repair_detail_comment).setVisibility(View.VISIBLE);
                    headView.findViewById(R.id.btn_repair_detail).setVisibility(View.VISIBLE);
                    headView.findViewById(R.id.tv_repair_detail_no_comment).setVisibility(View.VISIBLE);
                } else if (TextUtils.equals(evaluateStatus, "2")) {
                    //不可以评价
                    headView.findViewById(R.id.layout_repair_detail_comment).setVisibility(View.GONE);
                    headView.findViewById(R.id.btn_repair_detail).setVisibility(View.GONE);
                    headView.findViewById(R.id.tv_repair_detail_no_comment).setVisibility(View.GONE);
                }

                ((TextView)findViewById(R.id.tv_repair_detail_status)).setText("已维修");
                // The comment screen gets orderId as a long and, when present, moneyRemark; a
                // RESULT_OK from it reloads the order through onActivityResult.
                final Button button = (Button)headView.findViewById(R.id.btn_repair_detail);
                button.setText("评价");
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,RepairCommentActivity2.class);
                        if (repairOrderJson.has("moneyRemark") && !Utils.isTextEmptyNull(repairOrderJson.optString("moneyRemark"))) {
                            intent.putExtra("moneyRemark", repairOrderJson.optString("moneyRemark"));
                        }
                        intent.putExtra("orderId", Long.parseLong(mOrderId));
                        startActivityForResult(intent, COMMENT_REQUEST_CODE);
                    }
                });
                if (repairOrderJson.has("money")) {
                    headView.findViewById(R.id.layout_repair_detail_charge).setVisibility(View.VISIBLE);
                    headView.findViewById(R.id.ll_repair_detail_charge_pay).setVisibility(View.VISIBLE);
                    ((TextView)headView.findViewById(R.id.tv_repair_charge_name)).setText(repairOrderJson.optString("moneyRemark"));
                    ((TextView)headView.findViewById(R.id.tv_repair_charge_money)).setText(repairOrderJson.optString("money")+"元");
                    headView.findViewById(R.id.btn_repair_pay).setVisibility(View.GONE);
                }
                break;
            case 6: //已完成
                headView.findViewById(R.id.tv_repair_detail_no_comment).setVisibility(View.GONE);
                headView.findViewById(R.id.ll_repair_detail_repair_finish_time).setVisibility(View.VISIBLE);
                ((TextView)headView.findViewById(R.id.tv_repair_detail_repair_finish_time)).setText(repairOrderJson.optString("repairDate"));
                tv.setText("已完成");
                headView.findViewById(R.id.layout_repair_detail_comment).setVisibility(View.VISIBLE);
                headView.findViewById(R.id.ll_repair_detail_comment).setVisibility(View.VISIBLE);
                ((TextView)headView.findViewById(R.id.tv_repair_detail_comment_compliance)).setText(String.format(getResources().getString(R.string.repair_comment_compliance),(repairOrderJson.optInt("evaluateQuality") == 2)?"是":"否"));
                ((TextView)headView.findViewById(R.id.tv_repair_detail_comment)).setText(getString(R.string.repair_comment)+"："+repairOrderJson.optString("evaluateContext"));
                setEvaluateStar(repairOrderJson);
                headView.findViewById(R.id.btn_repair_detail).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.tv_repair_detail_status)).setText("已维修");
                if (repairOrderJson.has("money")) {
                    headView.findViewById(R.id.layout_repair_detail_charge).setVisibility(View.VISIBLE);
                    headView.findViewById(R.id.ll_repair_detail_charge_pay).setVisibility(View.VISIBLE);
                    ((TextView)headView.findViewById(R.id.tv_repair_charge_name)).setText(repairOrderJson.optString("moneyRemark"));
                    ((TextView)headView.findViewById(R.id.tv_repair_charge_money)).setText(repairOrderJson.optString("money")+"元");
                    headView.findViewById(R.id.btn_repair_pay).setVisibility(View.GONE);
                }
                break;
            // Status 8 shows the cancellation title, time and reason, with cancelDate and
            // cancelExplanation appended to their labels.
            case 8:
                /*撤单*/
                headView.findViewById(R.id.layout_repair_detail_undo).setVisibility(View.VISIBLE);
                ((TextView)headView.findViewById(R.id.tv_repair_undo_status_tv)).setText(getResources().getText(
                                                                                               R.string.repair_order_undo_title));
                ((TextView)headView.findViewById(R.id.tv_repair_undo_time_tv)).setText(
                        getResources().getText(R.string.repair_order_undo_time)+repairOrderJson.optString("cancelDate"));
                ((TextView)headView.findViewById(R.id.tv_repair_undo_text_tv)).setText(
                        getResources().getText(R.string.repair_order_undo_text)+repairOrderJson.optString("cancelExplanation"));
                headView.findViewById(R.id.layout_repair_detail_msg).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Turns a rating string into an int, returning 0 for empty or unparsable text. For example "4"
     * gives 4, while "", "4.5" and "abc" give 0; a missing JSON key arrives here as "".
     */
    private int checkEvaluate(String str){
        if (TextUtils.isEmpty(str)) {
            str = "0";
        }
        int result = 0;
        try {
            result = Integer.parseInt(str);
        }catch (Exception e){
            result = 0;
        }
        return result;
    }

    /**
     * Fills the four rating bars read-only. evaluateEffect decides the layout: above 0 shows the
     * quality, timeliness and attitude rows, and 0 or missing shows the single overall-comment
     * layout instead.
     */
    private void setEvaluateStar(JSONObject json) {
        int star = 0;
        int quality = 0;
        int Timeliness = 0;
        int attitude = 0;
        try {
            star = checkEvaluate(json.optString("evaluate"));
            quality = checkEvaluate(json.optString("evaluateEffect"));
            Timeliness = checkEvaluate(json.optString("evaluateTime"));
            attitude = checkEvaluate(json.optString("evaluateAttitude"));
        } catch (Exception e) {

        }
        headView.findViewById(R.id.rb_repair_detail_comment).setClickable(false);
        headView.findViewById(R.id.rbv_quality).setClickable(false);
        headView.findViewById(R.id.rbv_Timeliness).setClickable(false);
        headView.findViewById(R.id.rbv_attitude).setClickable(false);

        // For example an evaluateEffect of "3" shows the three detailed rows, while "0" keeps the
        // overall-comment layout.
        if (quality > 0){
            headView.findViewById(R.id.ll_repair_detail_old_comment).setVisibility(View.GONE);
            headView.findViewById(R.id.rl_quality).setVisibility(View.VISIBLE);
            headView.findViewById(R.id.rl_Timeliness).setVisibility(View.VISIBLE);
            headView.findViewById(R.id.rl_attitude).setVisibility(View.VISIBLE);
        }else{
            headView.findViewById(R.id.ll_repair_detail_old_comment).setVisibility(View.VISIBLE);
            headView.findViewById(R.id.rl_quality).setVisibility(View.GONE);
            headView.findViewById(R.id.rl_Timeliness).setVisibility(View.GONE);
            headView.findViewById(R.id.rl_attitude).setVisibility(View.GONE);
        }

        ((RatingBarView)headView.findViewById(R.id.rb_repair_detail_comment)).setStar(star, false);

        ((RatingBarView)headView.findViewById(R.id.rbv_quality)).setStar(quality, false);
        ((RatingBarView)headView.findViewById(R.id.rbv_Timeliness)).setStar(Timeliness, false);
        ((RatingBarView)headView.findViewById(R.id.rbv_attitude)).setStar(attitude, false);
    }

    /**
     * Delegates dialing to Utils.call with the number exactly as read from the order JSON.
     */
    private void callUpSomeOne(String number) {
        Utils.call(this,number);
    }

    /**
     * Returns true only when CALL_PHONE is already granted. Otherwise it either toasts and opens
     * this app's settings page, when a rationale should be shown, or asks for the permission with
     * request code 0x44; both paths return false.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean checkPermission() {
        boolean isGranted = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                Toast.makeText(this, "请授权！", Toast.LENGTH_SHORT).show();
                //打开设置
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0x44);
            }
        }else {
            isGranted = true;
        }

        return isGranted;
    }

    /**
     * The three photo strips follow one pattern: a comma-separated string from one JSON key
     * becomes a horizontal list, and an empty value hides the section. This one reads imgs.
     */
    private void initFaultPhoto(JSONObject repairOrderJson) {
        RecyclerView faultRv = (RecyclerView)headView.findViewById(R.id.rv_fault_img);
        String imgs = repairOrderJson.optString("imgs");
        if (Utils.isTextEmptyNull(imgs)) {
            findViewById(R.id.ll_repair_detail_fault_photo).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ll_repair_detail_fault_photo).setVisibility(View.VISIBLE);
            // split drops trailing empty parts, so "a.jpg,b.jpg," gives two items.
            List<String> picList = Arrays.asList(imgs.split(","));
            RvImgAdapter adapter = new RvImgAdapter(picList);
            faultRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            faultRv.setAdapter(adapter);
        }
    }
    /**
     * Reads repairImgs for the repair photo strip; the repair-personnel branch may hide this
     * section again when it opens the new photo grid.
     */
    private void initRepairPhoto(JSONObject repairOrderJson) {
        RecyclerView faultRv = (RecyclerView)headView.findViewById(R.id.rv_repair_img);
        String imgs = repairOrderJson.optString("repairImgs");
        if (Utils.isTextEmptyNull(imgs)) {
            findViewById(R.id.ll_repair_detail_photo).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ll_repair_detail_photo).setVisibility(View.VISIBLE);
            List<String> picList = Arrays.asList(imgs.split(","));
            RvImgAdapter adapter = new RvImgAdapter(picList);
            faultRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            faultRv.setAdapter(adapter);
        }
    }

    /**
     * Reads evaluateImg for the comment photo strip.
     */
    private void initCommentPhoto(JSONObject repairOrderJson) {
        RecyclerView faultRv = (RecyclerView)headView.findViewById(R.id.rv_comment_img);
        String imgs = repairOrderJson.optString("evaluateImg");
        if (Utils.isTextEmptyNull(imgs)) {
            findViewById(R.id.ll_repair_detail_comment_photo).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ll_repair_detail_comment_photo).setVisibility(View.VISIBLE);
            List<String> picList = Arrays.asList(imgs.split(","));
            RvImgAdapter adapter = new RvImgAdapter(picList);
            faultRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            faultRv.setAdapter(adapter);
        }
    }

    /**
     * Fills the order number, fault categories, creation date and fault remark; missing keys show
     * as empty text.
     */
    private void initRepairMessage(JSONObject repairOrderJson) {
        ((TextView)headView.findViewById(R.id.tv_repair_detail_order)).setText(repairOrderJson.optString("orderNum"));
        ((TextView)headView.findViewById(R.id.tv_repair_detail_parent_fault)).setText(repairOrderJson.optString("parentFault"));
        ((TextView)headView.findViewById(R.id.tv_repair_detail_fault)).setText(repairOrderJson.optString("fault"));
        ((TextView)headView.findViewById(R.id.tv_repair_detail_date)).setText(repairOrderJson.optString("createDate"));
        ((TextView)headView.findViewById(R.id.tv_repair_detail_faultRemark)).setText(getString(R.string.repair_faultRemark)+repairOrderJson.optString("faultRemark"));
    }

    /**
     * Fills reporter name, phone and dormitory; only non-student roles get the call icon, which
     * dials the userPhone value at click time.
     */
    private void initHeadMessage(final JSONObject repairOrderJson) {
        ((TextView)headView.findViewById(R.id.tv_repair_detail_name)).setText(repairOrderJson.optString("userXm"));
        ((TextView)headView.findViewById(R.id.tv_repair_detail_phone)).setText(repairOrderJson.optString("userPhone"));
        ((TextView)headView.findViewById(R.id.tv_repair_detail_address)).setText(repairOrderJson.optString("dormitory"));
        if (!"repair_student".equalsIgnoreCase(userType)) {
            headView.findViewById(R.id.iv_repair_detail_call).setVisibility(View.VISIBLE);
            headView.findViewById(R.id.iv_repair_detail_call).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String number = repairOrderJson.optString("userPhone");
                    callUpSomeOne(number);
                }
            });
        }
    }

    /**
     * Builds the status submission as a JSON string with orderId, repairRemark from the deal text
     * and repairStatus, then wraps it with getSubmitRepairStatusParams. The result is handled in
     * taskFinished, which closes the dialog and reloads.
     */
    public void startSend() {
        {
            JSONObject jsonObject = new JSONObject();

            EditText editText = (EditText) headView.findViewById(R.id.tv_repair_detail_deal_state);

            try {
                jsonObject.put("orderId", mOrderId);
                jsonObject.put("repairRemark", editText.getText().toString());

                // The 已处理 label gives status 5 and any other label gives 2. For example 推迟 with
                // two uploaded paths sends status 2 and no imgs.
                int statuCode = 2;
                if ("已处理".equalsIgnoreCase(chooseStatus)) {
                    statuCode = 5;
                }
                jsonObject.put("repairStatus", statuCode);
                if (mUpLoadPathList == null || mUpLoadPathList.size() <= 0) {

                } else {
                    // Uploaded paths are sent as the imgs array only when the status is 5.
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < mUpLoadPathList.size(); i++) {
                        jsonArray.put(mUpLoadPathList.get(i));
                        if (statuCode == 5) {
                            jsonObject.put("imgs", jsonArray);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The whole JSON is passed as one string to the params helper rather than as separate
            // fields.
            HashMap<String, Object> params = DataLoader.getInstance().getSubmitRepairStatusParams(jsonObject.toString());
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_RepairSubmitRepairStatus, params, RepairDetailActivity.this);
        }
    }

    /**
     * Reloads the order; with no order id no request is made.
     */
    public void onRefresh() {
        if (Utils.isTextEmptyNull(mOrderId)) {
            return;
        }
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_RepairGetRepairOrder ,
                                                           DataLoader.getInstance().getRepairOrderParams(mOrderId) ,this);
    }

    /**
     * Any RESULT_OK except for codes 10010 and 10011 reloads the order, which covers the comment
     * screen and the payment web view started with 106.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && (requestCode != 10010 && requestCode != 10011)) {
            pullToRefreshListView.startRefresh();
        }
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean success) {
        super.taskFinished(taskType, result, success);
        if (result == null) {
            return;
        }
        // The refresh indicator is completed only for non-error results, before the task-specific
        // handling.
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else {
            pullToRefreshListView.complete();
            switch (taskType) {
                // The repairOrder object from the response rebuilds the header.
                case TaskOrMethod_GKY_RepairGetRepairOrder: {
                    JSONObject repairOrderJson = ((JSONObject) result).optJSONObject("repairOrder");
                    initView(repairOrderJson);
                    break;
                }
                // A created service order opens the payment page with its orderNum; a response
                // without item does nothing.
                case TaskOrMethod_SaveServerOrder:
                    JSONObject orderItem = ((JSONObject) result).optJSONObject("item");
                    if (orderItem == null) {
                        break;
                    }
                    String sn = orderItem.optString("orderNum");
                    PayWebActivity.startPayServer(mContext, 13, sn, "31", "9");
                    break;
                // Pay-URL results carry sign, request_xml, pay_type and payUrl, which are sent on
                // to fetch the payment HTML; the next case shows that HTML in WebViewActivity with
                // request code 106.
                case TaskOrMethod_CommonGetPayUrl: {
                    JSONObject jsonObject = ((JSONObject) result);
                    if (jsonObject.has("items")) {
                        JSONObject item = jsonObject.optJSONObject("items");
                        String sign = item.optString("sign");
                        String request_xml = item.optString("request_xml");
                        String pay_type = item.optString("pay_type");
                        HashMap<String, Object> param = DataLoader.getInstance().setGetWayTypeParams(sign, request_xml, pay_type);
                        param.put("url",item.optString("payUrl"));
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_GetPayHtml, param, RepairDetailActivity.this);
                    }
                    break;
                }
                // Status submission succeeded: the dialog from the submit button is closed and the
                // order reloads to show the new state.
                case TaskOrMethod_GKY_RepairSubmitRepairStatus:
                    removeDialogCustom();
                    //提交成功
                    if (pullToRefreshListView != null) {
                        pullToRefreshListView.startRefresh();
                    }
                    Toast.makeText(this, "提交成功！", Toast.LENGTH_SHORT).show();
                    break;
                case TaskOrMethod_GKY_GetPayHtml:
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("result", result.toString());
                    startActivityForResult(intent, 106);
                    break;
                // Cancellation closes this screen with RESULT_OK so the caller can react.
                case TaskOrMethod_GKY_RepairCancelRepairOrder:
                    Toast.makeText(this, "撤销成功！", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                    break;
                // After an approval, repairType 1 or a rejection (mStatu 2) reloads and broadcasts
                // message 71; any other approval opens the comment screen marked as from
                // Inspectors. For example repairType 2 approved opens the comment screen.
                case TaskOrMethod_GKY_RepairInspectApproval:
                    Toast.makeText(mContext,"提交成功", Toast.LENGTH_SHORT).show();
                    if (mRepairType == 1) {
                        onRefresh();
                        EventManager.getInstance().sendMessage(71);
                    } else {
                        if (mStatu == 2) {
                            onRefresh();
                            EventManager.getInstance().sendMessage(71);
                        } else {
                            Intent intent1 = new Intent(mContext,RepairCommentActivity2.class);
                            intent1.putExtra("orderId", Long.parseLong(mOrderId));
                            intent1.putExtra("from","Inspectors");
                            startActivityForResult(intent1, COMMENT_REQUEST_CODE);
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    }
    /**
     * Every back press broadcasts message 71 and returns RESULT_OK, whether or not anything
     * changed.
     */
    @Override
    public void onBackPressed() {
        EventManager.getInstance().sendMessage(71);
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onBackClick(View v) {
        // Runs this class's back handling first, then the superclass's back click.
        onBackPressed();
        super.onBackClick(v);
    }
}
