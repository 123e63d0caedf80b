/*
 * Loads one enrolment step by its "id" extra and shows whether it is done. onCreate hides the
 * content, shows a dialog and sends the request. taskFinished stores the "item" object, init
 * writes the texts, and only then is the content shown. The four protected string ids let
 * subclasses reuse the page with other wording.
 */
package com.bellavo.gky.phaset.newcomers;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import org.json.JSONObject;

/**
 * 预缴费：显示该环节("id")的完成状态
 */
public class NewcomersFinancePayActivity extends BaseActivity {

    private JSONObject itemJsonObj;
    // 标题，未完成时的文字和提示，已完成时的文字
    protected int mTitleId = R.string.enrol_finance_pay_title, mNoFinishId = R.string.enrol_finance_pay_no_finish,
            mHintId = R.string.enrol_finance_pay_hint, mFinishId = R.string.enrol_finance_pay_finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcomers_finance_pay);
        findViewById(R.id.all_view).setVisibility(View.GONE);
        setTitleText(mTitleId);
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolGetEnrol,
                DataLoader.getInstance().getEnrolGetEnrolParams(getIntent().getStringExtra("id")), this);
    }

    @Override
    public void taskFinished(TaskType taskType, Object ret, boolean isHit) {
        super.taskFinished(taskType, ret, isHit);
        removeDialogCustom();
        // On null or Error the content stays hidden; errors also show a toast.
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
                    // Without "item", itemJsonObj stays null, init returns at once, and the
                    // layout's default texts are shown.
                    if (json.has("item")) {
                        itemJsonObj = json.optJSONObject("item");
                    }
                }
                init();
                findViewById(R.id.all_view).setVisibility(View.VISIBLE);
                break;
        }
    }

    private void init() {
        if (itemJsonObj == null)
            return;
        // 0 未完成，1 已完成
        switch (itemJsonObj.optInt("completeStatus")) {
            // optInt gives 0 for a missing or non-numeric completeStatus, so such steps show as
            // unfinished. Other values leave both texts unchanged.
            case 0:
                ((TextView) findViewById(R.id.tv_first_line)).setText(mNoFinishId);
                ((TextView) findViewById(R.id.tv_hint)).setText(mHintId);
                break;
            case 1:
                ((TextView) findViewById(R.id.tv_first_line)).setText(mFinishId);
                ((TextView) findViewById(R.id.tv_hint)).setText("");
                break;
        }
    }

}
