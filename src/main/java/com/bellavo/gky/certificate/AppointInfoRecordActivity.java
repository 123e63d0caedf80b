/*
 * Shows the appointment detail layout and reacts to finished network tasks. A null result is
 * ignored, and an Error, Exception or String result is shown as a short toast and stops handling.
 * Only other result types reach the switch on the task type.
 */
package com.bellavo.gky.certificate;

import android.os.Bundle;
import android.widget.Toast;

import com.model.http.TaskType;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import org.json.JSONObject;

/**
 * File description
 *
 *     预约详情 页面
 */

public class AppointInfoRecordActivity extends BaseActivity  {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_detail);
    }

    @Override
    public void taskFinished(TaskType taskType, Object obj, boolean byReget) {
        super.taskFinished(taskType, obj, byReget);
        // The progress dialog is dismissed before the result is inspected, so it closes on every
        // outcome, including a null result.
        removeDialogCustom();
        if (obj == null) {
            return;
        } else if (obj instanceof Error) {// 错误
            Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else if (obj instanceof Exception) {// 错误
            Toast.makeText(this, ((Exception) obj).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else if (obj instanceof String) {
            Toast.makeText(this, (String) obj, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the buying-code task type is handled here; results for any other task type fall
        // through the switch with no effect.
        switch (taskType) {
            case TaskOrMethod_GroupBuyingGetBuyingCode:
                if (obj instanceof org.json.JSONObject) {
                    JSONObject jsonObj = (JSONObject) obj;
                    jsonObj.has("items");
                }
                break;
        }
    }
}
