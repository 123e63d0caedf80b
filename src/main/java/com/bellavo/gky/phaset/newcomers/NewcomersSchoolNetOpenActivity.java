/*
 * Drives the campus-network step of enrolment. onCreate requests the step's status for the
 * intent's "id"; taskFinished stores the answer, and init picks the texts and the action button by
 * completeStatus. In the unpaid state the button chains requests for a pay URL and then for the
 * payment gateway, whose answer is shown in WebViewActivity. In the paid state the button opens
 * real-name authentication. Both child screens return to onActivityResult under REQUEST_CODE,
 * where RESULT_OK reloads the status and passes RESULT_OK up to the caller.
 */
package com.bellavo.gky.phaset.newcomers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.WebViewActivity;

import org.json.JSONObject;

/**
 * 校园网开通
 */
public class NewcomersSchoolNetOpenActivity extends BaseActivity {

    private JSONObject itemJsonObj;
    /**
     * The whole load answer, kept for its top-level onlinePayNetwork flag. It is set together with
     * itemJsonObj, so init reads it only when it is non-null.
     */
    private JSONObject JsonObj;
    /**
     * Shared by the payment web page and the authentication screen, so a RESULT_OK from either one
     * triggers a reload.
     */
    private final int REQUEST_CODE = 4097;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newcomers_finance_pay);
        findViewById(R.id.all_view).setVisibility(View.GONE);
        setTitleText(R.string.enrol_school_net_open_title);
        // Shown up front; init hides it again for states that need no action.
        findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolGetEnrol,
                DataLoader.getInstance().getEnrolGetEnrolParams(
                        getIntent().getStringExtra("id")
                ), this);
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
                    if (json.has("item")) {
                        itemJsonObj = json.optJSONObject("item");
                        // Kept because onlinePayNetwork sits at the top level of the answer, not
                        // inside "item".
                        JsonObj = json;
                    }
                }
                init();
                findViewById(R.id.all_view).setVisibility(View.VISIBLE);
                break;
            // Second step of the payment chain: the "items" object supplies sign, pay_type and
            // request_xml for the gateway call. Without "items" the chain stops and nothing is
            // shown.
            case TaskOrMethod_CommonGetPayUrl:
                if (ret instanceof JSONObject) {
                    JSONObject json = (JSONObject) ret;
                    if (json.has("items")) {
                        json = json.optJSONObject("items");
                        //请求支付网关
                        showDialogCustom(1001);
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetWay,
                                DataLoader.getInstance().getWay(
                                        json.optString("sign"),
                                        json.optString("pay_type"),
                                        json.optString("request_xml")), this);
                    }
                }
                break;
            // The gateway's answer, as a string, is handed to WebViewActivity under "result". Its
            // return comes back through onActivityResult.
            case TaskOrMethod_GetWay:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("result", ret.toString());
                startActivityForResult(intent, REQUEST_CODE);
                break;
        }
    }

    private void init() {
        if (itemJsonObj == null)
            return;
        int completeStatus = itemJsonObj.optInt("completeStatus");
        switch (completeStatus) {
            case 0:
                    ((TextView) findViewById(R.id.tv_first_line)).setText(R.string.enrol_school_net_register_no_finish_text1);
                    ((TextView) findViewById(R.id.tv_hint)).setText(R.string.enrol_hint_info11);
                    // An onlinePayNetwork of "0" hides the pay button. Any other value shows it,
                    // including a missing key, which optString reads as an empty string.
                    if (JsonObj.optString("onlinePayNetwork").equals("0")) {
                        findViewById(R.id.btn_apply).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);
                    }
                    ((Button) findViewById(R.id.btn_apply)).setText(R.string.enrol_school_net_register_btn_pay_online);
                    findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts the payment chain with the parameter "0"; the answer returns
                            // as TaskOrMethod_CommonGetPayUrl.
                            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CommonGetPayUrl,
                                    DataLoader.getInstance().getPayUrl(
                                            "0"
                                    ), NewcomersSchoolNetOpenActivity.this);
                        }
                    });
                break;
            case 1:
                ((TextView) findViewById(R.id.tv_first_line)).setText(R.string.enrol_school_net_register_no_finish_text3);
                ((TextView) findViewById(R.id.tv_hint)).setText(R.string.enrol_hint_info13);
                // An isOpen of true hides the button; a missing or false value shows it.
                if (itemJsonObj.optBoolean("isOpen", false)) {
                    findViewById(R.id.btn_apply).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);
                }
                int finishStatus = itemJsonObj.optInt("finishStatus");
                // A finishStatus of 0, or a missing one, means authentication is still to do, and
                // the button opens the authentication screen. Any other value makes the button
                // unclickable and gives it the unable background.
                if (finishStatus == 0) {
                    ((Button) findViewById(R.id.btn_apply)).setText(R.string.enrol_school_net_register_btn_no_finish);
                    findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(NewcomersSchoolNetOpenActivity.this, NewcomersSchoolNetRealNameAuthenticationActivity.class);
                            startActivityForResult(intent, REQUEST_CODE);
                        }
                    });
                } else {
                    findViewById(R.id.btn_apply).setClickable(false);
                    findViewById(R.id.btn_apply).setBackgroundResource(R.drawable.shape_newcomers_button_unable);
                    ((Button) findViewById(R.id.btn_apply)).setText(R.string.enrol_school_net_register_btn_finish);
                }
                break;
            case 2:
                ((TextView) findViewById(R.id.tv_first_line)).setText(R.string.enrol_school_net_register_no_finish_text2);
                ((TextView) findViewById(R.id.tv_hint)).setText(R.string.enrol_hint_info12);
                findViewById(R.id.btn_apply).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return under this request code refreshes the screen; a cancelled
        // payment or authentication leaves it unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            // As in onCreate, the form is hidden until taskFinished applies the fresh status. The
            // button is reset to visible so init starts from the same state as on first load.
            findViewById(R.id.all_view).setVisibility(View.GONE);
            findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);
            // Tells the launching screen that the step's state may have changed.
            setResult(RESULT_OK);
            showDialogCustom(1001);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolGetEnrol,
                    DataLoader.getInstance().getEnrolGetEnrolParams(
                            getIntent().getStringExtra("id")
                    ), this);
        }
    }

}
