/*
 * Loads a student's enrolment record from the server, shows it in a form, lets the user switch
 * between read-only and edit mode, and submits the edited form back as JSON. onCreate hides the
 * form, shows a loading dialog and starts the fetch task. taskFinished stores the student object
 * and family array, then initdata fills the fields and init applies the edit or read-only styling.
 * Submitting checks the input, builds the request with getJSONObj and starts the save task; a
 * successful save switches the form to read-only. The picker, initdata and getJSONObj share type1
 * and type2 as zero-based indexes into mTypeList, while the server uses one-based relationship
 * codes.
 */
package com.bellavo.gky.phaset.newcomersgky;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.pickerview.popwindow.OptionsPopWin;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 入学信息上报
 */
public class NewcomersInformationReportGKYActivity extends BaseActivity implements View.OnClickListener {

    /** 是否可以编辑 */
    private boolean isEdit = true;

    /**
     * Both indexes are zero-based positions in mTypeList; initdata subtracts 1 from the server
     * "type" and getJSONObj adds 1 back. With the defaults, an empty form submits types 1 and 2.
     */
    private int type1 = 0;//第一位家庭成员关系在列表中的下标
    private int type2 = 1;//第二位家庭成员关系在列表中的下标

    /**
     * A new popup is built on every click of a relationship row.
     */
    private OptionsPopWin mOptionsPopWin;
    /**
     * Holds the R.array.relationship_type entries; both the picker and the tv_spinnerName labels
     * look up text in it by type1 or type2.
     */
    private ArrayList<String> mTypeList;

    /**
     * studentJSONObj and familyJsonArray are set only when the fetch response has both "student"
     * and "family". When both stay null the form stays empty and editable, and getJSONObj sends no
     * ids.
     */
    private JSONObject studentJSONObj;
    private JSONArray familyJsonArray;
    /**
     * Scratch field reused by the loops in initdata and getJSONObj.
     */
    private JSONObject itemJsonObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcomers_information_report_gky);

        // Listeners must be attached and the form hidden before the fetch starts, because the
        // reply arrives later through taskFinished.
        initView();

        // Shows the custom dialog with id 1001; taskFinished removes it whenever any task returns.
        showDialogCustom(1001);

        // The fetch takes no parameters; its reply comes back to taskFinished through this
        // activity.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolGetStudentInfoNew, null, this);
    }

    /** 初始化 */
    private void initView() {
        // The form stays hidden until a fetch reply with a non-null, non-Error result makes
        // all_view visible.
        findViewById(R.id.all_view).setVisibility(View.GONE);

        // textview_publish in the title bar serves as the edit toggle; init later decides whether
        // it is shown.
        mMainLayout.findViewById(R.id.textview_publish).setVisibility(View.VISIBLE);
        ((TextView) mMainLayout.findViewById(R.id.textview_publish)).setText(R.string.enrol_information_report_edit);

        // The string array is copied into an ArrayList, which is the list type the OptionsPopWin
        // constructor is given.
        String[] typeArray = getResources().getStringArray(R.array.relationship_type);
        mTypeList = new ArrayList<String>();
        for (int i = 0; i < typeArray.length; i++) {
            mTypeList.add(typeArray[i]);
        }

        // All four views send their clicks to onClick, which tells them apart by view id.
        mMainLayout.findViewById(R.id.textview_publish).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.rl_relationshop1).setOnClickListener(this);
        findViewById(R.id.rl_relationshop_tow).setOnClickListener(this);

        setTitleText(R.string.enrol_information_report_title);

        // One watcher is shared by the height, weight and shoe-size fields. It keeps at most one
        // digit after the first dot.
        TextWatcher mTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                int index = content.indexOf(".");
                if (index <= 0) { //-1说明没有点；等于0说明第一个字符是一个点
                    return;
                }
                int length = content.length();
                // size counts the characters after the dot. For "172.55": index 3, length 6, size
                // 2, so the character at 5 is deleted, giving "172.5". That delete calls
                // afterTextChanged again, where size is 1 and nothing more is removed. For "1.234"
                // the same repeat trims to "1.24" and then "1.2".
                int size = length - index - 1;
                if (size > 1) {
                    s.delete(index + 2, index + 3);
                }
            }
        };

        ((EditText) findViewById(R.id.et_height)).addTextChangedListener(mTextWatcher);
        ((EditText) findViewById(R.id.et_weight)).addTextChangedListener(mTextWatcher);
        ((EditText) findViewById(R.id.et_shoeSize)).addTextChangedListener(mTextWatcher);

    }

    /**
     * index preselects the current choice. The view tells the listener which label and which type
     * field receive the result.
     */
    private void showOptionsPopWin(final View view, int index) {
        mOptionsPopWin = new OptionsPopWin(this, mTypeList, index);

        mOptionsPopWin.setOnOptionsPopWinListener(new OptionsPopWin.OnOptionsPopWinListener() {

            @Override
            public void onSureClicke(String value, int index) {
                // The id of the row that opened the popup decides which member's label and index
                // are updated.
                switch (view.getId()) {

                case R.id.rl_relationshop1:
                    ((TextView) findViewById(R.id.tv_spinnerName1)).setText(value);
                    type1 = index;
                    break;

                case R.id.rl_relationshop_tow:
                    ((TextView) findViewById(R.id.tv_spinnerName2)).setText(value);
                    type2 = index;
                    break;

                }
            }

            // Scrolling through the options is ignored; only a confirmed choice changes the form.
            @Override
            public void onSelectListener(int index) {
            }
        });

        // Shown anchored at the bottom of the main layout.
        mOptionsPopWin.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean success) {
        super.taskFinished(taskType, result, success);

        // The dialog is removed for every task result, before the null and Error checks.
        removeDialogCustom();

        // A null result ends handling early. For the fetch task this means all_view is never made
        // visible.
        if (result == null) {
            return;
        }
        // Error results only show their message; the form state is not changed.
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
        case TaskOrMethod_EnrolSaveStudentInfoNew:
            if ((result instanceof JSONObject)) {
                JSONObject jsonObject = (JSONObject) result;
                // Success means "result" is the string "1". Any other reply is silent and the form
                // stays editable.
                if (jsonObject.has("result") && jsonObject.optString("result").equals("1")) {
                    setResult(Activity.RESULT_OK);
                    Toast.makeText(this, getString(R.string.information_report_toast_submit), Toast.LENGTH_LONG).show();
                    // After a successful save the form becomes read-only: fields stop taking
                    // focus, backgrounds are cleared, the submit area is hidden and the edit
                    // toggle is shown.
                    isEdit = false;//变不可编辑的样式
                    setEditTextEnabled(isEdit);
                    setEditTextBackground(0);

                    findViewById(R.id.button_module).setVisibility(View.GONE);
                    mMainLayout.findViewById(R.id.textview_publish).setVisibility(View.VISIBLE);
                }
            }
            break;
        case TaskOrMethod_EnrolGetStudentInfoNew:
            if (result instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) result;
                // Both keys are required. If either is missing, neither field is set and the form
                // opens empty and editable.
                if (jsonObject.has("student") && jsonObject.has("family")) {
                    studentJSONObj = jsonObject.optJSONObject("student");
                    familyJsonArray = jsonObject.optJSONArray("family");
                }

            }
            // initdata runs even when the reply had no record, so init still applies the editable
            // styling before the form is shown.
            initdata();
            findViewById(R.id.all_view).setVisibility(View.VISIBLE);
            break;
        }
    }

    /** 给界面填充数据 */
    private void initdata() {
        // Fields are filled only when both the student object and the family array were loaded. A
        // missing key leaves that field's existing text unchanged.
        if (familyJsonArray != null && studentJSONObj != null) {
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

            // Only the first two family entries are shown: entry 0 fills the et_father_* fields
            // and entry 1 fills the et_mother_* fields. Any further entries are ignored.
            if (familyJsonArray != null && familyJsonArray.length() > 0) {
                for (int i = 0; i < familyJsonArray.length(); i++) {
                    itemJsonObj = familyJsonArray.optJSONObject(i);
                    if (i == 0) {
                        // The server code is one-based. For example, type 2 becomes index 1, and
                        // the label shows mTypeList.get(1).
                        type1 = itemJsonObj.optInt("type") - 1;
                        ((TextView) findViewById(R.id.tv_spinnerName1)).setText(mTypeList.get(type1));
                        ((EditText) findViewById(R.id.et_father_xm)).setText(itemJsonObj.optString("name"));
                        ((EditText) findViewById(R.id.et_father_tel)).setText(itemJsonObj.optString("phone"));
                        ((EditText) findViewById(R.id.et_father_job)).setText(itemJsonObj.optString("workUnit"));
                    } else if (i == 1) {
                        type2 = itemJsonObj.optInt("type") - 1;
                        ((TextView) findViewById(R.id.tv_spinnerName2)).setText(mTypeList.get(type2));
                        ((EditText) findViewById(R.id.et_mother_xm)).setText(itemJsonObj.optString("name"));
                        ((EditText) findViewById(R.id.et_mother_tel)).setText(itemJsonObj.optString("phone"));
                        ((EditText) findViewById(R.id.et_mother_job)).setText(itemJsonObj.optString("workUnit"));
                    }
                }
            }

            if (studentJSONObj != null && studentJSONObj.has("bodyHeight")) {
                ((EditText) findViewById(R.id.et_height)).setText(studentJSONObj.optString("bodyHeight"));
            }

            if (studentJSONObj != null && studentJSONObj.has("bodyWeight")) {
                ((EditText) findViewById(R.id.et_weight)).setText(studentJSONObj.optString("bodyWeight"));
            }
            if (studentJSONObj != null && studentJSONObj.has("shoeSize")) {
                ((EditText) findViewById(R.id.et_shoeSize)).setText(studentJSONObj.optString("shoeSize"));
            }

            // An existing record always opens read-only; the user taps the toggle to edit it.
            isEdit = false;
        }
        // init runs on both paths so that the styling matches isEdit.
        init();
    }

    /** 初始化内容 */
    private void init() {
        // In edit mode the toggle is hidden, the submit area is shown and the fields get the
        // gray-line background.
        if (isEdit) {
            mMainLayout.findViewById(R.id.textview_publish).setVisibility(View.GONE);
            findViewById(R.id.button_module).setVisibility(View.VISIBLE);

            setEditTextBackground(R.drawable.shape_newcomers_information_report_grayline);
        } else {
            mMainLayout.findViewById(R.id.textview_publish).setVisibility(View.VISIBLE);
            findViewById(R.id.button_module).setVisibility(View.GONE);

            // Passing 0 as the resource id removes the background.
            setEditTextBackground(0);
        }
        // This runs last, so focusability and arrow visibility follow the mode chosen above.
        setEditTextEnabled(isEdit);
    }

    /** EditText是否可编辑 */
    private void setEditTextEnabled(boolean flag) {
        // setFocusable and setFocusableInTouchMode are both set. When both are false the field
        // cannot take focus by keyboard or touch, so its text stays visible but cannot be edited.
        findViewById(R.id.et_personal_xm).setFocusable(flag);
        findViewById(R.id.et_personal_tel).setFocusable(flag);
        findViewById(R.id.et_personal_qq).setFocusable(flag);
        findViewById(R.id.et_personal_email).setFocusable(flag);
        findViewById(R.id.et_personal_address).setFocusable(flag);
        findViewById(R.id.et_personal_num).setFocusable(flag);
        findViewById(R.id.et_personal_jg).setFocusable(flag);

        findViewById(R.id.et_father_xm).setFocusable(flag);
        findViewById(R.id.et_father_tel).setFocusable(flag);
        findViewById(R.id.et_father_job).setFocusable(flag);

        findViewById(R.id.et_mother_xm).setFocusable(flag);
        findViewById(R.id.et_mother_tel).setFocusable(flag);
        findViewById(R.id.et_mother_job).setFocusable(flag);

        findViewById(R.id.et_height).setFocusable(flag);
        findViewById(R.id.et_weight).setFocusable(flag);
        findViewById(R.id.et_shoeSize).setFocusable(flag);

        findViewById(R.id.et_personal_xm).setFocusableInTouchMode(flag);
        findViewById(R.id.et_personal_tel).setFocusableInTouchMode(flag);
        findViewById(R.id.et_personal_qq).setFocusableInTouchMode(flag);
        findViewById(R.id.et_personal_email).setFocusableInTouchMode(flag);
        findViewById(R.id.et_personal_address).setFocusableInTouchMode(flag);
        findViewById(R.id.et_personal_num).setFocusableInTouchMode(flag);
        findViewById(R.id.et_personal_jg).setFocusableInTouchMode(flag);

        findViewById(R.id.et_father_xm).setFocusableInTouchMode(flag);
        findViewById(R.id.et_father_tel).setFocusableInTouchMode(flag);
        findViewById(R.id.et_father_job).setFocusableInTouchMode(flag);

        findViewById(R.id.et_mother_xm).setFocusableInTouchMode(flag);
        findViewById(R.id.et_mother_tel).setFocusableInTouchMode(flag);
        findViewById(R.id.et_mother_job).setFocusableInTouchMode(flag);

        findViewById(R.id.et_height).setFocusableInTouchMode(flag);
        findViewById(R.id.et_weight).setFocusableInTouchMode(flag);
        findViewById(R.id.et_shoeSize).setFocusableInTouchMode(flag);

        // The arrows also act as the edit flag for the relationship rows: onClick opens the picker
        // only while the matching arrow is visible.
        if (flag) {
            findViewById(R.id.image_arrow1).setVisibility(View.VISIBLE);
            findViewById(R.id.image_arrow2).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.image_arrow1).setVisibility(View.GONE);
            findViewById(R.id.image_arrow2).setVisibility(View.GONE);
        }
    }

    /** 设置各模块背景 */
    private void setEditTextBackground(int id) {
        // id is a drawable resource, or 0 to clear the background. The same value is applied to
        // every field container and to both relationship rows.
        findViewById(R.id.personal_xm).setBackgroundResource(id);
        findViewById(R.id.personal_tel).setBackgroundResource(id);
        findViewById(R.id.personal_qq).setBackgroundResource(id);
        findViewById(R.id.personal_email).setBackgroundResource(id);
        findViewById(R.id.personal_address).setBackgroundResource(id);
        findViewById(R.id.personal_num).setBackgroundResource(id);
        findViewById(R.id.personal_jg).setBackgroundResource(id);

        findViewById(R.id.father_xm).setBackgroundResource(id);
        findViewById(R.id.father_tel).setBackgroundResource(id);
        findViewById(R.id.father_job).setBackgroundResource(id);

        findViewById(R.id.mother_xm).setBackgroundResource(id);
        findViewById(R.id.mother_tel).setBackgroundResource(id);
        findViewById(R.id.mother_job).setBackgroundResource(id);

        findViewById(R.id.ll_height).setBackgroundResource(id);
        findViewById(R.id.ll_weight).setBackgroundResource(id);
        findViewById(R.id.ll_shoeSize).setBackgroundResource(id);

        findViewById(R.id.rl_relationshop1).setBackgroundResource(id);
        findViewById(R.id.rl_relationshop_tow).setBackgroundResource(id);
    }

    /** 获取各个控件中的文本内容 */
    private JSONObject getJSONObj() {
        // Builds {"student": {...}, "family": [first member, second member]} from the current
        // field text.
        JSONObject obj = new JSONObject();

        JSONObject personalStudentJsonObj = new JSONObject();
        JSONArray familesArray = new JSONArray();
        JSONObject fathreJSonobj = new JSONObject();
        JSONObject motherJSonObj = new JSONObject();
        try {
            //学生信息
            personalStudentJsonObj.put("name", ((EditText) findViewById(R.id.et_personal_xm)).getText().toString());
            personalStudentJsonObj.put("phone", ((EditText) findViewById(R.id.et_personal_tel)).getText().toString());
            personalStudentJsonObj.put("qq", ((EditText) findViewById(R.id.et_personal_qq)).getText().toString());
            personalStudentJsonObj.put("email", ((EditText) findViewById(R.id.et_personal_email)).getText().toString());
            personalStudentJsonObj.put("address",
                    ((EditText) findViewById(R.id.et_personal_address)).getText().toString());
            personalStudentJsonObj.put("postCode", ((EditText) findViewById(R.id.et_personal_num)).getText().toString());
            personalStudentJsonObj.put("nativePlace",
                    ((EditText) findViewById(R.id.et_personal_jg)).getText().toString());

            personalStudentJsonObj.put("bodyHeight", ((EditText) findViewById(R.id.et_height)).getText().toString());
            personalStudentJsonObj.put("bodyWeight", ((EditText) findViewById(R.id.et_weight)).getText().toString());
            personalStudentJsonObj.put("shoeSize", ((EditText) findViewById(R.id.et_shoeSize)).getText().toString());

            // The student id is sent only when a record was loaded, so a new record is submitted
            // without one.
            if (studentJSONObj != null) {
                personalStudentJsonObj.put("id", studentJSONObj.optInt("id"));
            }
            //父母的id
            if (familyJsonArray != null && familyJsonArray.length() > 0) {
                for (int i = 0; i < familyJsonArray.length(); i++) {
                    if (i == 0) {
                        itemJsonObj = familyJsonArray.optJSONObject(i);
                        fathreJSonobj.putOpt("id", itemJsonObj.optString("id"));
                    } else if (i == 1) {
                        itemJsonObj = familyJsonArray.optJSONObject(i);
                        motherJSonObj.putOpt("id", itemJsonObj.optString("id"));
                    }
                }
            }
            //父亲信息
            fathreJSonobj.putOpt("name", ((EditText) findViewById(R.id.et_father_xm)).getText().toString());
            fathreJSonobj.putOpt("phone", ((EditText) findViewById(R.id.et_father_tel)).getText().toString());
            // Converts the zero-based picker index back to the server's one-based code, for
            // example index 0 to type 1.
            fathreJSonobj.putOpt("type", type1 + 1);
            fathreJSonobj.putOpt("workUnit", ((EditText) findViewById(R.id.et_father_job)).getText().toString());
            //母亲信息
            motherJSonObj.putOpt("name", ((EditText) findViewById(R.id.et_mother_xm)).getText().toString());
            motherJSonObj.putOpt("phone", ((EditText) findViewById(R.id.et_mother_tel)).getText().toString());
            motherJSonObj.putOpt("type", type2 + 1);
            motherJSonObj.putOpt("workUnit", ((EditText) findViewById(R.id.et_mother_job)).getText().toString());

            // The order matches initdata: element 0 comes from the first-member fields and element
            // 1 from the second-member fields.
            familesArray.put(fathreJSonobj);
            familesArray.put(motherJSonObj);

            obj.put("student", personalStudentJsonObj);
            obj.put("family", familesArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /** 判断各项信息内容是否为空 */
    private boolean isInformationEmpty() {
        // Only the seven student contact fields are required. The family, height, weight and
        // shoe-size fields may be left empty. Each field is checked with Utils.isTextEmpty, and
        // the first empty one returns true.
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
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.textview_publish:
            // Flips the mode without reloading, so unsaved edits remain in the fields.
            isEdit = !isEdit;
            init();
            break;

        case R.id.btn_submit:
            // The checks run in order: required fields, then the phone format through
            // Utils.isMobileNO, then an "@" in the email. The first check that fails shows its
            // toast and stops the submit.
            if (isInformationEmpty()) { //判断内容是否为空    
                Toast.makeText(this, getString(R.string.enrol_information_report_toast1), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!Utils.isMobileNO(((EditText) findViewById(R.id.et_personal_tel)).getText().toString())) { //判断电话号码格式是否正确
                Toast.makeText(this, getString(R.string.enrol_information_report_toast2), Toast.LENGTH_SHORT).show();
                return;
            } else {
                String strEmail = ((EditText) findViewById(R.id.et_personal_email)).getText().toString();
                if (!strEmail.contains("@")) {
                    Toast.makeText(this, getString(R.string.enrol_information_report_toast3), Toast.LENGTH_SHORT).show();
                    return;
                }

            }
            // The JSON string goes to getEnrolSaveStudentInfoParams, and the save result is
            // handled in taskFinished.
            JSONObject jsonObj = getJSONObj();
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolSaveStudentInfoNew,
                    DataLoader.getInstance().getEnrolSaveStudentInfoParams(jsonObj.toString()), this);
            break;

        case R.id.rl_relationshop1:
            // The picker opens only while the arrow is visible, which setEditTextEnabled ties to
            // edit mode.
            if (findViewById(R.id.image_arrow1).getVisibility() == View.VISIBLE) {
                showOptionsPopWin(v, type1);
            }
            break;
        case R.id.rl_relationshop_tow:
            if (findViewById(R.id.image_arrow2).getVisibility() == View.VISIBLE) {
                showOptionsPopWin(v, type2);
            }
            break;
        }
    }

}
