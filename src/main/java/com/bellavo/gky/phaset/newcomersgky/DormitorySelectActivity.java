/*
 * Shows the dormitory assigned to the student and lets them confirm it. onCreate fills the student
 * header, hides the content and requests the room list. taskFinished stores the returned "info"
 * object and shows the content. Pressing btnNext sends that info's "id" for confirmation, and on
 * success shows a toast and finishes.
 */
package com.bellavo.gky.phaset.newcomersgky;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.NewcomersInformation;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;
import com.bellavo.gky.R;

import org.json.JSONObject;

/**
 * 入学上的选中校区宿舍选择
 */
public class DormitorySelectActivity extends NewcomersBaseActiviy {
    /**
     * Header view showing the student's name, admission number, specialty, department and photo
     * from mUserInfoObj.
     */
    private NewcomersInformation studentView;
    /** 分配的宿舍(roomList 的 info) */
    private JSONObject mRoomInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dormitory_select);
        // name is parsed by the base class from the "item" extra and stays null if that parsing
        // failed.
        setTitleText(name);
        initView();

        // The dialog stays up until taskFinished runs for the room-list request.
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_EnrolRoomList, null, this);

    }

    private void initView() {
        studentView = (NewcomersInformation) findViewById(R.id.studentInfoView);
        studentView.setNextStepVisibility();
        studentView.setFirstText(mUserInfoObj.optString("xm"));
        studentView.setSecondText(String.format(getString(R.string.enrol_exam_number), mUserInfoObj.optString("lqh")));
        studentView.setThirdText(String.format(getString(R.string.enrol_inform_specialty), mUserInfoObj.optString("zymc")));
        studentView.setFourthText(String.format(String.format(getString(R.string.department), mUserInfoObj.optString("yxmc"))));
        studentView.setPicture(DataLoader.getInstance().getUsetInfoKey("gktx"));


        // 数据加载完成前先隐藏
        findViewById(R.id.all_view).setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btnNext:
                // 确认分配的宿舍
                if (mRoomInfo == null) break;
                // Only reached once the room list has returned an info object; until then a tap on
                // btnNext does nothing.
                showDialogCustom(1001);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_EnrolRoomBeSure,
                        DataLoader.getInstance().enrolRoomBeSure(mRoomInfo.optString("id")), this);
                break;
        }
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean cache) {
        super.taskFinished(taskType, result, cache);
        removeDialogCustom();
        if (result == null) {
            return;
        }
        // An Error result is shown in a message dialog; any other non-null result goes on to the
        // switch by task type.
        if (result instanceof Error) {
            Utils.showMsgDialog(this, null, ((Error) result).getMessage());
            return;
        }

        switch (taskType) {
            case TaskOrMethod_GKY_EnrolRoomList:
                if (result instanceof JSONObject) {
                    JSONObject mJSON = (JSONObject) result;
                    //初始化数据
                    JSONObject infoJson = mJSON.optJSONObject("info");
                    // Stored even when null, which keeps btnNext inactive if the server sends no
                    // assignment.
                    mRoomInfo = infoJson;
                    if (infoJson != null && infoJson.has("text"))
                        ((TextView) findViewById(R.id.tvInfo)).setText(infoJson.optString("text"));
                    ((TextView) findViewById(R.id.tvIntroductuon)).setText(mJSON.optString("intro"));
                    // Content is shown only for a JSONObject result, so a failed load leaves the
                    // screen's content hidden.
                    findViewById(R.id.all_view).setVisibility(View.VISIBLE);

                }
                break;
            // Any non-null result that is not an Error counts as a successful confirmation here.
            case TaskOrMethod_GKY_EnrolRoomBeSure:
                // 确认成功，回到环节列表(列表在 onResume 中刷新)
                Toast.makeText(this, R.string.information_report_toast_submit, Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }
}
