/*
 * Shows the dormitory check-in step and lets the user take a room key while it is unfinished.
 * loadData and the key button both send the params from getTaskParams. The status reply fills
 * itemJsonObj, and init then sets the status text, button visibility and hint. After a successful
 * key request the page sets RESULT_OK, shows a confirmation and reloads the status. The content
 * stays hidden until the first status reply arrives.
 */
package com.bellavo.gky.phaset.newcomers;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 宿舍入住：显示入住环节的状态，未完成时可领取宿舍钥匙(enrol/takeRoomKey)。
 * 从环节列表进来时带环节的 "id"；从迎新首页进来时带环节的 "code"(ZDY_014 / ZDY_023)、
 * "outside"=1 和下一步的名称 "nextName"。
 */
public class NewcomersDormitoryCheckInActivity extends BaseActivity {

    /**
     * Holds the last "item" received; a reply without "item" keeps the earlier value.
     */
    private JSONObject itemJsonObj;
    private String mId;
    private String mCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcomers_finance_pay);
        // Shares the prepayment layout; everything stays hidden until the status reply arrives.
        findViewById(R.id.all_view).setVisibility(View.GONE);

        if (!Utils.isTextEmptyNull(getIntent().getStringExtra("title"))) {
            setTitleText(getIntent().getStringExtra("title"));
        } else {
            setTitleText(R.string.enrol_title4);
        }
        mId = getIntent().getStringExtra("id");
        mCode = getIntent().getStringExtra("code");

        ((Button) findViewById(R.id.btn_apply)).setText(R.string.enrol_dormitory_take_key);
        findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogCustom(1001);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolTakeRoomKey, getTaskParams(),
                        NewcomersDormitoryCheckInActivity.this);
            }
        });

        loadData();
    }

    /**
     * 环节的 id，从迎新首页进来时没有 id，用环节的 code
     */
    private HashMap<String, Object> getTaskParams() {
        // mId may be null when opened from the home page. "code" is added only when that extra
        // exists, so both id and code can be sent together.
        HashMap<String, Object> params = DataLoader.getInstance().getEnrolGetEnrolParams(mId);
        if (mCode != null) {
            params.put("code", mCode);
        }
        return params;
    }

    private void loadData() {
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolGetEnrol, getTaskParams(), this);
    }

    @Override
    public void taskFinished(TaskType taskType, Object ret, boolean isHit) {
        super.taskFinished(taskType, ret, isHit);
        removeDialogCustom();
        if (ret == null)
            return;
        if (ret instanceof Error) {
            Toast.makeText(this, ((Error) ret).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_EnrolGetEnrol:
                if (ret instanceof JSONObject) {
                    JSONObject json = (JSONObject) ret;
                    // If "item" is missing, init works with the previous object, or returns at
                    // once when there is none.
                    if (json.has("item")) {
                        itemJsonObj = json.optJSONObject("item");
                    }
                }
                init();
                // The content is shown even when no item arrived, leaving the layout's default
                // texts.
                findViewById(R.id.all_view).setVisibility(View.VISIBLE);
                break;
            case TaskOrMethod_EnrolTakeRoomKey:
                // 领取成功：告诉环节列表刷新，并重新读取状态
                setResult(RESULT_OK);
                new AlertDialog.Builder(this).setMessage(R.string.enrol_dormitory_take_key_succeed)
                        .setPositiveButton(R.string.confirm, null).show();
                // Reloading fetches the new completeStatus so the button can hide once it becomes
                // 1.
                loadData();
                break;
        }
    }

    /**
     * The hint names the next step only when "outside" is 1 and "nextName" is non-empty; otherwise
     * the standard dormitory hint is shown.
     */
    private void init() {
        if (itemJsonObj == null)
            return;
        // 0 未领取钥匙，1 已入住
        switch (itemJsonObj.optInt("completeStatus")) {
            // optInt returns 0 for a missing completeStatus, so such items show as unfinished with
            // the button. Values other than 0 and 1 leave the text and button as they were.
            case 0:
                ((TextView) findViewById(R.id.tv_first_line)).setText(R.string.enrol_dormitory_no_finish);
                findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);
                break;
            case 1:
                ((TextView) findViewById(R.id.tv_first_line)).setText(R.string.enrol_dormitory_finish);
                findViewById(R.id.btn_apply).setVisibility(View.GONE);
                break;
        }
        // 从迎新首页进来时提示下一步
        if (getIntent().getIntExtra("outside", 0) == 1 && !Utils.isTextEmptyNull(getIntent().getStringExtra("nextName"))) {
            ((TextView) findViewById(R.id.tv_hint)).setText(String.format(getString(R.string.enrol_enroll_next),
                    getIntent().getStringExtra("nextName")));
        } else {
            ((TextView) findViewById(R.id.tv_hint)).setText(R.string.enrol_dormitory_hint);
        }
    }

}
