/*
 * Lets the user file one of two applications, chosen by the int extra "type": 2 loads the
 * delayed-reporting notice, and any other value loads the green-channel notice and switches
 * editview_1 to phone input. onCreate sets the field labels, opens the progress dialog and starts
 * the matching load task. taskFinished closes the dialog and reveals all_layout with the returned
 * info text. onCommitClick checks the three fields in order and sends them through one save task;
 * its JSON reply raises a confirm dialog that closes the screen, while errors and plain string
 * replies appear as a toast.
 */
package com.bellavo.gky.phaset.newcomers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import org.json.JSONObject;

/**
 * @description 新生入学仪式申请----> 绿色通道 || 延迟报到
 */
public class NewComersApplyforDetailsActivity extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newcomers_applyfor_details);

        setTitleText(getIntent().getStringExtra("title"));

        // The whole form stays hidden until a load task returns a JSONObject, so a failed or empty
        // load leaves it hidden.
        findViewById(R.id.all_layout).setVisibility(View.GONE);

        // A missing type falls back to 0 and so takes the else branch, the same as type 1.
        if (getIntent().getIntExtra("type", 0) == 2)
        {

            // 延迟上报

            ((TextView) findViewById(R.id.tv_hint1))
                    .setText(R.string.enrol_enroll_applyfor_hint1);

            ((TextView) findViewById(R.id.tv_hint3))
                    .setText(R.string.enrol_enroll_applyfor_hint3);

            // The progress dialog opened here is closed by removeDialogCustom at the start of
            // taskFinished, whatever the result.
            showDialogCustom(1001);

            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_EnrolDelayedReporting,
                                                                        null,
                                                                        this);

        } else
        {

            ((TextView) findViewById(R.id.tv_hint1))
                    .setText(R.string.enrol_enroll_applyfor_hint4);

            ((TextView) findViewById(R.id.tv_hint3))
                    .setText(R.string.enrol_enroll_applyfor_hint5);

            ((EditText) findViewById(R.id.editview_1))
                    .setInputType(InputType.TYPE_CLASS_PHONE);

            showDialogCustom(1001);

            // 绿色通道
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_EnrolGreenChannel,
                                                                        null,
                                                                        this);

        }

    }

    public void onCommitClick(View v)
    {

        // Fields are checked in screen order, and the first failure shows one toast and returns,
        // so at most one message appears per tap.
        String value_1 = ((EditText) findViewById(R.id.editview_1)).getText()
                                                                   .toString();

        if (Utils.isTextEmpty(value_1))
        {

            // The message joins hint6 with the field's name; type 1 names it with hint4, any other
            // type with hint1.
            Toast.makeText(this,
                           getResources().getString(R.string.enrol_enroll_applyfor_hint6)
                              + (getIntent().getIntExtra("type", 0) == 1? getResources().getString(R.string.enrol_enroll_applyfor_hint4)
                                                                       : getResources().getString(R.string.enrol_enroll_applyfor_hint1)),
                           Toast.LENGTH_SHORT)
                 .show();

            return;
        }

        String value_2 = ((EditText) findViewById(R.id.editview_2)).getText()
                                                                   .toString();

        if (Utils.isTextEmpty(value_2))
        {
            Toast.makeText(this,
                           getResources().getString(R.string.enrol_enroll_applyfor_hint6)
                              + getResources().getString(R.string.enrol_enroll_applyfor_hint2),
                           Toast.LENGTH_SHORT)
                 .show();

            return;
        }

        // editview_2 must be non-empty and also pass Utils.isMobileNO before editview_3 is read at
        // all.
        if (!Utils.isMobileNO(value_2))
        {
            Toast.makeText(this,
                           getResources().getString(R.string.login_register_phone_valid),
                           Toast.LENGTH_SHORT)
                 .show();

            return;
        }

        String value_3 = ((EditText) findViewById(R.id.editview_3)).getText()
                                                                   .toString();

        if (Utils.isTextEmpty(value_3))
        {

            Toast.makeText(this,
                           getResources().getString(R.string.enrol_enroll_applyfor_hint6)
                              + (getIntent().getIntExtra("type", 0) == 1? getResources().getString(R.string.enrol_enroll_applyfor_hint5)
                                                                       : getResources().getString(R.string.enrol_enroll_applyfor_hint3)),
                           Toast.LENGTH_SHORT)
                 .show();

            return;
        }

        // Reached only when all three checks passed; the same dialog is reused for the save
        // request.
        showDialogCustom(1001);

        // Both application kinds use the same save task, with the type extra carried inside the
        // params. The params take editview_2, editview_3, type, then editview_1, an order that
        // differs from the screen order and must match getGreenChannelSaveParams.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GreenChannelSave,
                                                                    DataLoader.getInstance()
                                                                              .getGreenChannelSaveParams(value_2,
                                                                                                         value_3,
                                                                                                         getIntent().getIntExtra("type",
                                                                                                                                 0),
                                                                                                         value_1),
                                                                    this);

    }

    @Override
    public void taskFinished(TaskType taskType,
                             Object object,
                             boolean isLoadBackUp)
    {

        super.taskFinished(taskType,
                           object,
                           isLoadBackUp);

        // Removed before any branching so the dialog closes on null and error results too.
        removeDialogCustom();

        // A null result gives no feedback, and the form keeps whatever visibility it already had.
        if (object == null)
        {
            return;
        } else if (object instanceof Exception)
        {
            Toast.makeText(this,
                           ((Exception) object).getMessage(),
                           Toast.LENGTH_SHORT)
                 .show();
            return;
        } else if (object instanceof Error)
        {
            Toast.makeText(this,
                           ((Error) object).getMessage(),
                           Toast.LENGTH_SHORT)
                 .show();
            return;
        } else if (object instanceof String)
        {
            // A String result is treated as a message to show, not as data, so it never reaches
            // the switch below.
            Toast.makeText(this,
                           (String) object,
                           Toast.LENGTH_SHORT)
                 .show();
            return;
        }

        switch (taskType)
        {
            case TaskOrMethod_GreenChannelSave:

                if (object instanceof JSONObject)
                {
                    // Not cancelable, so the only way out is the confirm button, which finishes
                    // this activity.
                    new AlertDialog.Builder(this).setCancelable(false)
                                     .setMessage(R.string.enrol_enroll_applyfor_hint7)
                                     .setPositiveButton(getResources().getString(R.string.confirm),
                                                        new DialogInterface.OnClickListener()
                                                        {

                                                            @Override
                                                            public void onClick(DialogInterface dialog,
                                                                                int which)
                                                            {
                                                                finish();
                                                            }
                                                        })
                                     .show();
                }

                break;

            // Both load tasks handle their reply the same way: reveal the form and, when an "info"
            // key is present, put its text into the info view; without the key the info view keeps
            // its layout text.
            case TaskOrMethod_GKY_EnrolGreenChannel:

                if (object instanceof JSONObject)
                {
                    findViewById(R.id.all_layout).setVisibility(View.VISIBLE);

                    JSONObject result = (JSONObject) object;

                    if (result.has("info"))
                    {
                        ((TextView) findViewById(R.id.info)).setText(result.optString("info"));
                    }
                }

                break;

            case TaskOrMethod_GKY_EnrolDelayedReporting:

                if (object instanceof JSONObject)
                {

                    findViewById(R.id.all_layout).setVisibility(View.VISIBLE);

                    JSONObject result = (JSONObject) object;

                    if (result.has("info"))
                    {
                        ((TextView) findViewById(R.id.info)).setText(result.optString("info"));
                    }
                }

                break;

            default:
                break;
        }
    }

}
