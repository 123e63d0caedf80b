/*
 * Shows and edits a newcomer's registration form of student and family details. onCreate hides the
 * form, shows a progress dialog and requests the stored record. taskFinished keeps the student and
 * family objects and calls initdata, which fills the EditTexts and then calls init to switch
 * between read-only and edit mode according to isEdit. The title-bar publish text flips isEdit.
 * The submit button checks the student fields, rebuilds the record from the inputs with getJSONObj
 * and sends it. A successful save locks the form again and sets RESULT_OK for the caller.
 */
package com.bellavo.gky.phaset.newcomers;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息登记表
 **/

public class NewcomersInformationReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Family object from the last load; getJSONObj copies its fId and mId back into the submitted
     * record.
     */
    private JSONObject familyJSONObj;
    /**
     * Student object from the last load; getJSONObj sends its id back with each save.
     */
    private JSONObject studentJSONObj;
    private JSONObject itemJsonObj;
    /**
     * True means the fields are editable and the submit module is shown. It starts true, so a user
     * with no loaded record lands in edit mode. initdata clears it once both objects have loaded.
     */
    private boolean isEdit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newcomers_information_report);

        // The form stays hidden until taskFinished has handled the load answer.
        findViewById(R.id.all_view).setVisibility(View.GONE);
        // The publish text in the shared title bar is reused as the edit toggle; onClick flips
        // isEdit when it is tapped.
        mMainLayout.findViewById(R.id.textview_publish).setVisibility(View.VISIBLE);
        ((TextView) mMainLayout.findViewById(R.id.textview_publish)).setText(R.string.enrol_information_report_edit);
        mMainLayout.findViewById(R.id.textview_publish).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        setTitleText(R.string.enrol_information_report_title);
        // removeDialogCustom at the top of taskFinished dismisses this dialog, whatever the
        // outcome.
        showDialogCustom(1001);
        // No parameters are passed; the answer comes back to taskFinished as
        // TaskOrMethod_EnrolGetStudentInfo.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolGetStudentInfo, null, this);
    }

    @Override
    public void taskFinished(TaskType taskType, Object ret, boolean isHit) {
        super.taskFinished(taskType, ret, isHit);
        // The dialog is dismissed before the null and error checks, so a failed request does not
        // leave it on screen.
        removeDialogCustom();
        // A null or Error result returns early, so on the load task initdata never runs and the
        // form stays hidden.
        if (ret == null)
            return;
        if (ret instanceof Error) {
            Toast.makeText(this, ((Error) ret).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_EnrolGetStudentInfo:
                if (ret instanceof JSONObject) {
                    JSONObject json = (JSONObject) ret;
                    // Both keys must be present. If either is missing, the fields stay null and
                    // initdata leaves the form blank and editable.
                    if (json.has("student") && json.has("family")) {
                        studentJSONObj = json.optJSONObject("student");
                        familyJSONObj = json.optJSONObject("family");
                    }
                }
                // Called even when the result is not a usable object, so the mode controls are
                // still set up.
                initdata();
                findViewById(R.id.all_view).setVisibility(View.VISIBLE);
                break;
            case TaskOrMethod_EnrolSaveStudentInfo:
                if (ret instanceof JSONObject) {
                    JSONObject json = (JSONObject) ret;
                    if (json.has("result")) {
                        // Only a result of exactly "1" counts as saved; any other value leaves the
                        // form editable and shows no message.
                        if (json.optString("result").equals("1")) {
                            // Lets the launching screen know that the record changed.
                            setResult(RESULT_OK);
                            Toast.makeText(this, getString(R.string.information_report_toast_submit), Toast.LENGTH_LONG).show();
                            isEdit = false;
                            // Reaches the same visual state as init's read-only branch: fields
                            // lose focusability, container backgrounds are cleared, the submit
                            // module is hidden and the edit toggle is shown.
                            setEditTextEnabled(isEdit);
                            setEditTextBackground(0);
                            findViewById(R.id.button_module).setVisibility(View.GONE);
                            mMainLayout.findViewById(R.id.textview_publish).setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Fills the form only when both loaded objects are present, copying each key that exists into
     * its EditText; absent keys keep the layout's text. Filling switches to read-only, so a
     * returning user sees the saved data locked until they tap the edit toggle.
     */
    private void initdata() {
        if (familyJSONObj != null && studentJSONObj != null) {
            if (studentJSONObj != null && studentJSONObj.has("name")) {
                ((EditText) findViewById(R.id.et_personal_xm)).setText(studentJSONObj.optString("name"));
            }
            if (studentJSONObj != null && studentJSONObj.has("phone")) {
                ((EditText) findViewById(R.id.et_personal_tel)).setText(studentJSONObj.optString("phone"));
            }
            if (studentJSONObj != null && studentJSONObj.has("qq")) {
                ((EditText) findViewById(R.id.et_personal_qq)).setText(studentJSONObj.optString("qq"));
            }
            if (studentJSONObj != null && studentJSONObj.has("email")) {
                ((EditText) findViewById(R.id.et_personal_email)).setText(studentJSONObj.optString("email"));
            }
            if (studentJSONObj != null && studentJSONObj.has("address")) {
                ((EditText) findViewById(R.id.et_personal_address)).setText(studentJSONObj.optString("address"));
            }
            if (studentJSONObj != null && studentJSONObj.has("postCode")) {
                ((EditText) findViewById(R.id.et_personal_num)).setText(studentJSONObj.optString("postCode"));
            }
            if (studentJSONObj != null && studentJSONObj.has("nativePlace")) {
                ((EditText) findViewById(R.id.et_personal_jg)).setText(studentJSONObj.optString("nativePlace"));
            }
            if (familyJSONObj != null && familyJSONObj.has("fName")) {
                ((EditText) findViewById(R.id.et_father_xm)).setText(familyJSONObj.optString("fName"));
            }
            if (familyJSONObj != null && familyJSONObj.has("fPhone")) {
                ((EditText) findViewById(R.id.et_father_tel)).setText(familyJSONObj.optString("fPhone"));
            }
            if (familyJSONObj != null && familyJSONObj.has("fWorkUnit")) {
                ((EditText) findViewById(R.id.et_father_job)).setText(familyJSONObj.optString("fWorkUnit"));
            }
            if (familyJSONObj != null && familyJSONObj.has("mName")) {
                ((EditText) findViewById(R.id.et_mother_xm)).setText(familyJSONObj.optString("mName"));
            }
            if (familyJSONObj != null && familyJSONObj.has("mPhone")) {
                ((EditText) findViewById(R.id.et_mother_tel)).setText(familyJSONObj.optString("mPhone"));
            }
            if (familyJSONObj != null && familyJSONObj.has("mWorkUnit")) {
                ((EditText) findViewById(R.id.et_mother_job)).setText(familyJSONObj.optString("mWorkUnit"));
            }
            // A loaded record opens read-only; without one, isEdit stays true.
            isEdit = false;
        }
        // Runs on every load, whether or not anything was filled, so the current mode is always
        // applied.
        init();
    }

    /**
     * Applies isEdit to the screen. In edit mode the toggle is hidden, the submit module is shown
     * and the field containers get a gray outline. In read-only mode the reverse happens and the
     * backgrounds are removed.
     */
    private void init() {
        if (isEdit) {
            // With the toggle hidden in edit mode, a successful submit is the only way back to
            // read-only on this screen.
            mMainLayout.findViewById(R.id.textview_publish).setVisibility(View.GONE);
            findViewById(R.id.button_module).setVisibility(View.VISIBLE);
            setEditTextBackground(R.drawable.shape_newcomers_information_report_grayline);
            setEditTextEnabled(isEdit);
        } else {
            mMainLayout.findViewById(R.id.textview_publish).setVisibility(View.VISIBLE);
            findViewById(R.id.button_module).setVisibility(View.GONE);
            setEditTextBackground(0);
            setEditTextEnabled(isEdit);
        }
    }

    /**
     * Clearing both focusable and focusable-in-touch-mode stops the fields from taking focus by
     * key or by touch, so they cannot be typed into. Setting both to true restores typing.
     */
    private void setEditTextEnabled(boolean isEdit) {
        findViewById(R.id.et_personal_xm).setFocusable(isEdit);
        findViewById(R.id.et_personal_tel).setFocusable(isEdit);
        findViewById(R.id.et_personal_qq).setFocusable(isEdit);
        findViewById(R.id.et_personal_email).setFocusable(isEdit);
        findViewById(R.id.et_personal_address).setFocusable(isEdit);
        findViewById(R.id.et_personal_num).setFocusable(isEdit);
        findViewById(R.id.et_personal_jg).setFocusable(isEdit);
        findViewById(R.id.et_father_xm).setFocusable(isEdit);
        findViewById(R.id.et_father_tel).setFocusable(isEdit);
        findViewById(R.id.et_father_job).setFocusable(isEdit);
        findViewById(R.id.et_mother_xm).setFocusable(isEdit);
        findViewById(R.id.et_mother_tel).setFocusable(isEdit);
        findViewById(R.id.et_mother_job).setFocusable(isEdit);
        findViewById(R.id.et_personal_xm).setFocusableInTouchMode(isEdit);
        findViewById(R.id.et_personal_tel).setFocusableInTouchMode(isEdit);
        findViewById(R.id.et_personal_qq).setFocusableInTouchMode(isEdit);
        findViewById(R.id.et_personal_email).setFocusableInTouchMode(isEdit);
        findViewById(R.id.et_personal_address).setFocusableInTouchMode(isEdit);
        findViewById(R.id.et_personal_num).setFocusableInTouchMode(isEdit);
        findViewById(R.id.et_personal_jg).setFocusableInTouchMode(isEdit);
        findViewById(R.id.et_father_xm).setFocusableInTouchMode(isEdit);
        findViewById(R.id.et_father_tel).setFocusableInTouchMode(isEdit);
        findViewById(R.id.et_father_job).setFocusableInTouchMode(isEdit);
        findViewById(R.id.et_mother_xm).setFocusableInTouchMode(isEdit);
        findViewById(R.id.et_mother_tel).setFocusableInTouchMode(isEdit);
        findViewById(R.id.et_mother_job).setFocusableInTouchMode(isEdit);
    }

    /**
     * Sets the background of each field's container view, not of the EditText itself; a resId of 0
     * removes the background.
     */
    private void setEditTextBackground(int resId) {
        findViewById(R.id.personal_xm).setBackgroundResource(resId);
        findViewById(R.id.personal_tel).setBackgroundResource(resId);
        findViewById(R.id.personal_qq).setBackgroundResource(resId);
        findViewById(R.id.personal_email).setBackgroundResource(resId);
        findViewById(R.id.personal_address).setBackgroundResource(resId);
        findViewById(R.id.personal_num).setBackgroundResource(resId);
        findViewById(R.id.personal_jg).setBackgroundResource(resId);
        findViewById(R.id.father_xm).setBackgroundResource(resId);
        findViewById(R.id.father_tel).setBackgroundResource(resId);
        findViewById(R.id.father_job).setBackgroundResource(resId);
        findViewById(R.id.mother_xm).setBackgroundResource(resId);
        findViewById(R.id.mother_tel).setBackgroundResource(resId);
        findViewById(R.id.mother_job).setBackgroundResource(resId);
    }

    /**
     * Builds the request body from the current inputs as {"student": {..., "id"}, "family":
     * {"fId", "mId", ...}}. Every field is sent, empty or not. The local objects shadow the
     * fields, so this.studentJSONObj and this.familyJSONObj refer to the loaded record.
     */
    private JSONObject getJSONObj() {
        JSONObject itemJSONObj = new JSONObject();
        JSONObject studentJSONObj = new JSONObject();
        JSONObject familyJSONObj = new JSONObject();
        try {
            studentJSONObj.put("name", ((EditText) findViewById(R.id.et_personal_xm)).getText().toString());
            studentJSONObj.put("phone", ((EditText) findViewById(R.id.et_personal_tel)).getText().toString());
            studentJSONObj.put("qq", ((EditText) findViewById(R.id.et_personal_qq)).getText().toString());
            studentJSONObj.put("email", ((EditText) findViewById(R.id.et_personal_email)).getText().toString());
            studentJSONObj.put("address", ((EditText) findViewById(R.id.et_personal_address)).getText().toString());
            studentJSONObj.put("postCode", ((EditText) findViewById(R.id.et_personal_num)).getText().toString());
            studentJSONObj.put("nativePlace", ((EditText) findViewById(R.id.et_personal_jg)).getText().toString());
            if (this.studentJSONObj != null) {
                // optInt gives 0 when the loaded record has no id. When nothing was loaded, no id
                // key is added at all.
                studentJSONObj.put("id", this.studentJSONObj.optInt("id"));
            }
            if (this.familyJSONObj != null) {
                familyJSONObj.put("fId", this.familyJSONObj.optInt("fId"));
                familyJSONObj.put("mId", this.familyJSONObj.optInt("mId"));
            }
            familyJSONObj.put("fName", ((EditText) findViewById(R.id.et_father_xm)).getText().toString());
            familyJSONObj.put("fPhone", ((EditText) findViewById(R.id.et_father_tel)).getText().toString());
            familyJSONObj.put("fWorkUnit", ((EditText) findViewById(R.id.et_father_job)).getText().toString());
            familyJSONObj.put("mName", ((EditText) findViewById(R.id.et_mother_xm)).getText().toString());
            familyJSONObj.put("mPhone", ((EditText) findViewById(R.id.et_mother_tel)).getText().toString());
            familyJSONObj.put("mWorkUnit", ((EditText) findViewById(R.id.et_mother_job)).getText().toString());
            itemJSONObj.put("student", studentJSONObj);
            itemJSONObj.put("family", familyJSONObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemJSONObj;
    }

    /**
     * Only the seven student fields are required; the parent fields may be blank. Returns true at
     * the first empty one.
     */
    private boolean isInformationEmpty() {
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_xm)).getText().toString())) {
            return true;
        }
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_tel)).getText().toString())) {
            return true;
        }
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_qq)).getText().toString())) {
            return true;
        }
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_email)).getText().toString())) {
            return true;
        }
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_address)).getText().toString())) {
            return true;
        }
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_num)).getText().toString())) {
            return true;
        }
        if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_jg)).getText().toString())) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textview_publish:
                // Flips between the two modes, and init redraws the screen from the new value.
                // Because the toggle is hidden in edit mode, a tap here always goes from read-only
                // to edit.
                isEdit = !isEdit;
                init();
                break;
            case R.id.btn_submit:
                // Checks run in order and stop at the first failure: a missing student field, then
                // a phone that Utils.isMobileNO rejects, then an email without "@". Only the
                // presence of "@" is tested, so for example "a@b" passes.
                if (isInformationEmpty()) {
                    Toast.makeText(this, getString(R.string.enrol_information_report_toast1), Toast.LENGTH_SHORT).show();
                } else if (!Utils.isMobileNO(((EditText) findViewById(R.id.et_personal_tel)).getText().toString())) {
                    Toast.makeText(this, getString(R.string.enrol_information_report_toast2), Toast.LENGTH_SHORT).show();
                } else if (!((EditText) findViewById(R.id.et_personal_email)).getText().toString().contains("@")) {
                    Toast.makeText(this, getString(R.string.enrol_information_report_toast3), Toast.LENGTH_SHORT).show();
                } else {
                    //提交input中的数据
                    JSONObject json = getJSONObj();
                    // The answer arrives in taskFinished as TaskOrMethod_EnrolSaveStudentInfo; the
                    // form stays editable until that answer reports "1".
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolSaveStudentInfo,
                            DataLoader.getInstance().getEnrolSaveStudentInfoParams(json.toString()), this);
                }
                break;
        }
    }
}
