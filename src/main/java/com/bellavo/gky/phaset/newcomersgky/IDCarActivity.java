/*
 * Shows whether the student's campus card is activated. onCreate fills the student header and
 * requests the card info. taskFinished removes the progress dialog and shows an Error as a toast.
 * For a JSONObject result it sets the intro text and picks the status message.
 */
package com.bellavo.gky.phaset.newcomersgky;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.NewcomersInformation;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.R;

import org.json.JSONObject;

/**
 * 一卡通激活
 */
public class IDCarActivity extends NewcomersBaseActiviy {
    /**
     * Header view filled from mUserInfoObj, which the base class loads in its onCreate.
     */
    private NewcomersInformation studentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcar);
        setTitleText(name);
        initView();
        // The dialog stays up until taskFinished runs for the card-info request.
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_EnrolEcardInfo, null, this);

    }

    private void initView() {
        studentView = (NewcomersInformation) findViewById(R.id.studentInfoView);
        studentView.setNextStepVisibility();
        studentView.setFirstText(mUserInfoObj.optString("xm"));
        studentView.setSecondText(String.format(getString(R.string.enrol_exam_number), mUserInfoObj.optString("lqh")));
        studentView.setThirdText(String.format(getString(R.string.enrol_inform_specialty), mUserInfoObj.optString("zymc")));
        studentView.setFourthText(String.format(String.format(getString(R.string.department), mUserInfoObj.optString("yxmc"))));
        studentView.setPicture(DataLoader.getInstance().getUsetInfoKey("gktx"));
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean cache) {
        super.taskFinished(taskType, result, cache);
        removeDialogCustom();
        if (result == null) {
            return;
        }
        if (result instanceof Error) {
            Toast.makeText(IDCarActivity.this, ((Error) result).getMessage(),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        //成功返回
        switch (taskType) {
            case TaskOrMethod_GKY_EnrolEcardInfo:
                // Results that are neither an Error nor a JSONObject end here without any message.
                if (result instanceof JSONObject) {
                    ((TextView) findViewById(R.id.tvIntro)).setText(((JSONObject) result).optString("intro"));
                    JSONObject info = ((JSONObject) result).optJSONObject("info");
                    // A missing info object counts as status 0. Only status 1 shows the activated
                    // text; any other value, such as 0 or 2, shows the not-activated text.
                    int status = info == null ? 0 : info.optInt("status");
                    //已激活
                    if (status == 1) {
                        ((TextView) findViewById(R.id.tvInfo)).setText(String.format(getString(R.string.ecar_active_1)));
                    } else {
                        ((TextView) findViewById(R.id.tvInfo)).setText(getString(R.string.ecar_unactive));
                    }
                }
                break;
        }
    }
}
