/*
 * Lets the user book a psychological appointment by picking an address, a teacher and a time slot,
 * or view and cancel an existing booking. When no person object is passed in, the screen is
 * editable: it loads the nested address, teacher and time data for the given id, and
 * initSelectedStatus rebuilds the picker lists, the chosen ids and the shown texts from the
 * current positions each time a position changes. EventManager message 59 carries new time group
 * and child positions into that same rebuild. Submitting switches the screen to read-only,
 * confirming in read-only mode sends a cancel request, and a finished cancel sends message 60.
 */
package com.bellavo.gky.certificate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.pickerview.popwindow.OptionsPopWin;
import com.model.EventManager;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * File description
 *
 *     预约详情 页面
 */

public class AppointInfoSubmitActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in initView to true only when no person object was passed, and set false after a
     * successful submit; it decides whether the pickers and content field are enabled and whether
     * confirm submits or cancels.
     */
    private boolean isEdit = true;//是否是编辑状态 暂进去就是编辑状态
    private TextView mTvAddress;
    private TextView mTvTeacher;
    private OptionsPopWin mOptionsPopWin;
    private TextView mTvDate;
    private TextView mTvContent;
    private TextView mTvConfirm;
    /**
     * Sent as "id" when loading and submitting and as "workId" when cancelling; after a submit it
     * is replaced by the workId the server returns.
     */
    private String mCurrentId;
    /**
     * Taken from the passed object's "times" or from the submit response, and sent with the cancel
     * request.
     */
    private String mAppointTimes;//预约 的时间

    /**
     * Intent extra key names shared by newIndexIntent and initView; changing one side alone breaks
     * the hand-over.
     */
    private static final String mTitle = "title";//Activity 页面的标题
    private static final String mId = "id";//传递过来的id
    private static final String mIntentObj = "object";//传递过来的个人信息

    /**
     * Non-null only when a booking was passed in; its presence makes confirm act as cancel and
     * drives the button state in setViewStatus.
     */
    private JSONObject mObject;//传递进来的个人信息
    /**
     * The "select" array from the load response: each entry has address, addressId and a
     * teacherList whose entries carry teacherValue, teacherId and a timeList.
     */
    private JSONArray mDataList;//传递进来的 后台用到的数据 集合

    private ArrayList<String> mAddressList = new ArrayList<>();
    private ArrayList<String> mTeacherList = new ArrayList<>();
    /**
     * Time slots of the current teacher grouped by date; each element has commonWorkItemId and a
     * timeList of objects with status, timeId, valueData (date) and valuetime (time). Being public
     * static, one list is shared by all instances and reachable from other classes, and
     * initSelectedStatus clears and refills it.
     */
    public static ArrayList<JSONObject> mTimeObjList = new ArrayList<>();

    /**
     * Positions into mAddressList, mTeacherList and the mTimeObjList groups and children;
     * initSelectedStatus indexes with them directly, so they must be in range of the current data.
     */
    private int mAddressPosition = 0;
    private int mTeacherPosition = 0;
    private int mTimeGPosition = 0;//时间 组 位置
    private int mTimeCPosition = 0;//时间 child 位置
    /**
     * Ids of the current selections, sent on submit; initSelectedStatus nulls the teacher and time
     * ids before refilling them, so a level with no data leaves its id null.
     */
    private String addressId;
    private String teacherId;
    private String timeId;

    /**
     * Confirm is refused with a message dialog while this is false.
     */
    private boolean mHasTime = false;//记录 老师 手下 是否有 可预约时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_submit);
        initView();
        // The handler is also stored in mHandler. Message 59 carries an Object[] of two Integers,
        // the time group and child positions.
        EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Object[] objParam = (Object[]) msg.obj;
                switch (msg.what) {
                    case 59:

                        mTimeGPosition = (Integer) objParam[0];
                        mTimeCPosition = (Integer) objParam[1];

                        // The rebuild reads timeId and the date text at the new positions, and
                        // isTimeBeSelected then moves off that slot if its status is 0.
                        initSelectedStatus();
                        break;
                }
            }
        });
    }


    /**
     * A non-null jsonObject opens the read-only view of a saved booking and null opens the
     * editable form; the object travels as its JSON string and is parsed back in initView.
     */
    public static Intent newIndexIntent(Context context, String title, String id, JSONObject jsonObject) {
        Intent intent = new Intent(context, AppointInfoSubmitActivity.class);
        intent.putExtra(mTitle, title);
        intent.putExtra(mId, id);//当前按钮的 id
        if (jsonObject != null) {
            intent.putExtra(mIntentObj, jsonObject.toString());//个人信息
        }
        return intent;
    }

    private void initView() {

        setTitleText(getIntent().getStringExtra(mTitle));
        findViewById(R.id.fl_address).setOnClickListener(this);
        findViewById(R.id.fl_teacher).setOnClickListener(this);
        findViewById(R.id.fl_date).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        // Stays hidden until setViewContent runs: at once in read-only mode, or after the load
        // result in edit mode.
        findViewById(R.id.all_view).setVisibility(View.GONE);

        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mTvTeacher = (TextView) findViewById(R.id.tv_teacher);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);

        mCurrentId = getIntent().getStringExtra(mId);

        // A missing or empty object extra means a new booking.
        isEdit = Utils.isTextEmptyNull(getIntent().getStringExtra(mIntentObj));
        if (isEdit) {
            setViewStatus(View.VISIBLE);
            // Data is requested only for a non-empty id; without one the lists stay empty, the
            // pickers do nothing and all_view stays hidden.
            if (!Utils.isTextEmptyNull(mCurrentId)) {//请求回来 个人信息 和 教师 信息
                showDialogCustom(1001);
                HashMap<String, Object> params = new HashMap<>();
                params.put("id", mCurrentId);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_GetPsychological, params, this);
            }
        } else {
            // If the extra is not valid JSON the exception is only logged, and neither
            // setViewStatus nor setViewContent runs.
            try {
                mObject = new JSONObject(getIntent().getStringExtra(mIntentObj));
                setViewStatus(View.GONE);

                setViewContent();//设置 个人信息 的界面
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setViewContent() {
        findViewById(R.id.all_view).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_name)).setText(String.format(getString(R.string.person_name), DataLoader.getInstance().getUsetInfoKey("xm")));
        ((TextView) findViewById(R.id.tv_phone)).setText(String.format(getString(R.string.person_phone), DataLoader.getInstance().getUsetInfoKey("phone")));
        // Booking fields are copied only when viewing a passed object; "times" is kept for a later
        // cancel request.
        if (mObject != null && !isEdit) {
            mTvAddress.setText(mObject.optString("address"));
            mTvTeacher.setText(mObject.optString("teacher"));
            mTvDate.setText(mObject.optString("time"));
            mTvContent.setText(mObject.optString("context"));
            mAppointTimes = mObject.optString("times");
        }
    }

    @Override
    protected void onGlobalChange(boolean softKeyboardShow) {
        super.onGlobalChange(softKeyboardShow);
        // When the keyboard opens, the page scrolls to the bottom and focuses the content field,
        // keeping that field in view.
        if (softKeyboardShow) {
            ((ScrollView) findViewById(R.id.scroll_view)).fullScroll(ScrollView.FOCUS_DOWN);
            mTvContent.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_address://点击 地址的筛选
                // The lists are filled only by initSelectedStatus, so before the load returns a
                // tap opens nothing.
                if (mAddressList != null && mAddressList.size() > 0) {
                    showOptionsPopWin(v, mAddressPosition, mAddressList);
                }
                break;
            case R.id.fl_teacher://点击 老师的筛选
                if (mTeacherList != null && mTeacherList.size() > 0) {
                    showOptionsPopWin(v, mTeacherPosition, mTeacherList);
                }
                break;
            case R.id.fl_date:
                // Opens the time screen with the current group and child positions, but only when
                // the teacher has at least one grouped slot.
                if (mTimeObjList != null && mTimeObjList.size() > 0) {
                    startActivity(new Intent(this, AppointmentTimeActivity.class)
                            .putExtra("positionOne", mTimeGPosition)
                            .putExtra("positionTow", mTimeCPosition));
                }
                break;
            case R.id.tv_confirm:
                // Read-only mode or a passed booking turns confirm into a cancel; after a
                // successful submit isEdit is false, so the next tap cancels the booking just
                // made.
                if (!isEdit || mObject != null) {//取消 预约
                    cancleAppointment();
                    return;
                }
                // Once a teacher exists the date text holds either a slot or the has_no_time text,
                // so it is the mHasTime check that rejects a teacher with no free slot.
                if (Utils.isTextEmptyNull(mTvAddress.getText().toString())) {
                    Toast.makeText(this, getString(R.string.select_address), Toast.LENGTH_SHORT).show();
                    return;
                } else if (Utils.isTextEmptyNull(mTvTeacher.getText().toString())) {
                    Toast.makeText(this, getString(R.string.select_tercher), Toast.LENGTH_SHORT).show();
                    return;
                } else if (Utils.isTextEmptyNull(mTvDate.getText().toString())) {
                    Toast.makeText(this, getString(R.string.select_date), Toast.LENGTH_SHORT).show();
                    return;
                } else if (!mHasTime) {
                    Utils.showMsgDialog(this, null, getString(R.string.no_select_content));
                    return;
                }
                String content = mTvContent.getText().toString();
                if (Utils.isTextEmptyNull(content)) {
                    Utils.showMsgDialog(this, null, getString(R.string.select_content));
                    return;
                }
                try {
                    showDialogCustom(1001);
                    // All selections go as one JSON string under "data"; the ids come from
                    // initSelectedStatus and isTimeBeSelected.
                    JSONObject jsonData = new JSONObject();
                    jsonData.putOpt("id", mCurrentId);
                    jsonData.putOpt("contextValue", content);//心理 描述
                    jsonData.putOpt("addressId", addressId);//地点 id
                    jsonData.putOpt("teacherId", teacherId);//老师 id
                    jsonData.putOpt("timeId", timeId);//时间 id

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("data", jsonData.toString());
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_SubmitPsychological, params, this);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * 取消 预约
     */
    public void cancleAppointment() {
        // In read-only mode mCurrentId and mAppointTimes come from the passed object; after a
        // submit they come from the submit response.
        showDialogCustom(1001);
        HashMap<String, Object> params = new HashMap<>();
        params.put("workId", mCurrentId);
        params.put("times", mAppointTimes);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_CancelPsychological, params, this);
    }


    /**
     * Shows a bottom picker over mMainLayout starting at currentID; the clicked view's id tells
     * which position a confirmed choice updates.
     */
    private void showOptionsPopWin(final View view, int currentID, List<String> optionsList) {
        mOptionsPopWin = new OptionsPopWin(AppointInfoSubmitActivity.this, optionsList, currentID);
        mOptionsPopWin.setOnOptionsPopWinListener(new OptionsPopWin.OnOptionsPopWinListener() {
            @Override
            public void onSureClicke(String selectValue, int selectPosition) {
                switch (view.getId()) {
                    case R.id.fl_address://地址
                        // A new address invalidates the old teacher and time indices, so they are
                        // reset to 0 before the rebuild; an old teacher index could be out of
                        // range for the new address.
                        mAddressPosition = selectPosition;
                        //选择默认
                        mTeacherPosition = 0;
                        mTimeGPosition = 0;
                        mTimeCPosition = 0;
                        initSelectedStatus();
                        break;
                    case R.id.fl_teacher://老师
                        // A new teacher has its own time list, so both time positions restart at
                        // the first group and slot.
                        mTeacherPosition = selectPosition;
                        mTimeGPosition = 0;
                        mTimeCPosition = 0;
                        //刷新界面
                        initSelectedStatus();
                        break;
                }
            }

            @Override
            public void onSelectListener(int position) {

            }
        });
        mOptionsPopWin.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * viewStatus only shows or hides the arrow icons; the enabled state follows isEdit, so isEdit
     * must be set before this is called.
     */
    public void setViewStatus(int viewStatus) {
        //设置view 的 默认状态
        findViewById(R.id.iv_address).setVisibility(viewStatus);
        findViewById(R.id.iv_teacher).setVisibility(viewStatus);
        findViewById(R.id.iv_date).setVisibility(viewStatus);
        findViewById(R.id.fl_address).setEnabled(isEdit);
        findViewById(R.id.fl_teacher).setEnabled(isEdit);
        findViewById(R.id.fl_date).setEnabled(isEdit);
        mTvContent.setEnabled(isEdit);
        if (isEdit) {
            ((TextView) findViewById(R.id.tv_contentTitle)).setText(getString(R.string.submit_content));
            mTvContent.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_stroke_gray_edit));
            mTvConfirm.setText(getString(R.string.commit));
        } else {
            ((TextView) findViewById(R.id.tv_contentTitle)).setText(getString(R.string.appoint_content));
            mTvContent.setBackgroundDrawable(getResources().getDrawable(R.color.white));
            if (mObject != null) {
                // commonStatus 1 and 3 show their own label and disable the button; 2 defers to
                // auditStatus; any other value leaves the button as it was.
                int commonStatus = mObject.optInt("commonStatus");//状态
                switch (commonStatus) {
                    case 1:
                        mTvConfirm.setText(getString(R.string.unioffices_commonStatus_1));
                        mTvConfirm.setEnabled(false);
                        mTvConfirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gray_round_n));
                        break;
                    case 2:
                        mTvConfirm.setText(getString(R.string.unioffices_commonStatus_2));
                        // auditStatus 0 to 3 turns the button into an enabled cancel and 4
                        // disables it; any other value keeps the commonStatus 2 label and the
                        // button's prior enabled state.
                        int auditStatus = mObject.optInt("auditStatus");//状态 0 到 3 可取消 4 已取消
                        switch (auditStatus) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                mTvConfirm.setText(getString(R.string.cancle_appointment));
                                mTvConfirm.setEnabled(true);
                                mTvConfirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_red_round_confirm));
                                break;
                            case 4:
                                mTvConfirm.setText(getString(R.string.stores_cancel_order));
                                mTvConfirm.setEnabled(false);
                                mTvConfirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gray_round_n));
                                break;
                        }

                        break;
                    case 3:
                        mTvConfirm.setText(getString(R.string.unioffices_commonStatus_3));
                        mTvConfirm.setEnabled(false);
                        mTvConfirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gray_round_n));
                        break;
                }
            } else {
                // Reached after a submit, when no object was passed in: the button offers cancel
                // for the booking just made.
                mTvConfirm.setText(getString(R.string.cancle_appointment));
            }
        }
    }

    @Override
    public void taskFinished(TaskType taskType, Object obj, boolean byReget) {
        super.taskFinished(taskType, obj, byReget);
        // Null results are ignored, and Error, Exception and String results become a toast that
        // ends handling before the task switch.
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
        switch (taskType) {
            case TaskOrMethod_GKY_GetPsychological://心理预约下拉子列表（预约地址与老师）
                if (obj instanceof org.json.JSONObject) {
                    JSONObject jsonObj = (JSONObject) obj;
                    if (jsonObj.has("data")) {
                        JSONObject data = jsonObj.optJSONObject("data");
                        // initSelectedStatus runs before setViewContent, so all_view becomes
                        // visible with the selections already filled.
                        if (data.has("select")) {
                            mDataList = data.optJSONArray("select");
                            initSelectedStatus();

                            setViewContent();//设置 个人信息 的界面

                        }
                    }
                }
                break;
            case TaskOrMethod_GKY_SubmitPsychological:
                // isEdit is cleared before setViewStatus, so the pickers and content field become
                // disabled and confirm now offers cancel.
                isEdit = false;
                setViewStatus(View.GONE);
                if (obj instanceof org.json.JSONObject) {
                    JSONObject jsonObj = (JSONObject) obj;
                    if (jsonObj.has("data")) {
                        JSONObject data = jsonObj.optJSONObject("data");
                        // Kept so that a cancel right after submitting targets the new booking.
                        mAppointTimes = data.optString("times");
                        mCurrentId = data.optString("workId");
                    }
                }
                Toast.makeText(this, getString(R.string.appointment_success), Toast.LENGTH_SHORT).show();
                break;
            case TaskOrMethod_GKY_CancelPsychological:
                // The button is disabled so this screen cannot send a second cancel; message 60
                // with an empty payload notifies listeners elsewhere to refresh.
                mTvConfirm.setText(getString(R.string.order_canceled));
                mTvConfirm.setEnabled(false);
                mTvConfirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gray_round_n));
                //通知 其他页面 刷新
                EventManager.getInstance().sendMessage(60, new Object());
                break;
        }
    }

    /**
     * Rebuilds each level from mDataList at the current positions: the address list, then the
     * teachers of the chosen address, then the date groups of the chosen teacher. Each level's
     * list, id and text are reset before refilling so nothing from the previous choice remains. An
     * empty or null mDataList leaves everything unchanged.
     */
    private void initSelectedStatus() {
        //地址
        mAddressList.clear();
        if (mDataList != null && mDataList.length() > 0) {
            for (int i = 0; i < mDataList.length(); i++) {
                JSONObject jsonObject1 = mDataList.optJSONObject(i);
                mAddressList.add(jsonObject1.optString("address"));
            }
            // The id and text both come from index mAddressPosition, so the shown address and the
            // submitted addressId always match.
            addressId = mDataList.optJSONObject(mAddressPosition).optString("addressId");
            mTvAddress.setText(mAddressList.get(mAddressPosition));
            //老师
            mTeacherList.clear();
            // Teacher and time state are cleared first, so an address with no teachers leaves
            // teacherId and timeId null and both texts empty.
            teacherId = null;
            timeId = null;
            mHasTime = false;
            mTvTeacher.setText("");
            mTvDate.setText("");
            mTimeObjList.clear();
            JSONArray jsonArray1 = mDataList.optJSONObject(mAddressPosition).optJSONArray("teacherList");
            if (jsonArray1 != null && jsonArray1.length() > 0) {
                for (int i1 = 0; i1 < jsonArray1.length(); i1++) {
                    JSONObject jsonObject2 = jsonArray1.optJSONObject(i1);
                    mTeacherList.add(jsonObject2.optString("teacherValue"));
                }
                teacherId = jsonArray1.optJSONObject(mTeacherPosition).optString("teacherId");//老师id
                mTvTeacher.setText(mDataList.optJSONObject(mAddressPosition).optJSONArray("teacherList").optJSONObject(mTeacherPosition).optString("teacherValue"));

                mTimeObjList.clear();
                mHasTime = false;
                timeId = null;
                // The date shows has_no_time until a usable slot is found below.
                mTvDate.setText(getString(R.string.has_no_time));
                JSONArray jsonArray2 = jsonArray1.optJSONObject(mTeacherPosition).optJSONArray("timeList");
                if (jsonArray2 != null && jsonArray2.length() > 0) {
                    try {
                        // Groups slots by date: slot i starts a group and collects every later
                        // slot with the same date. For dates D1, D2, D1, i=0 gives a D1 group of
                        // two slots, i=1 a D2 group of one, and i=2 a D1 group of one that the
                        // duplicate check drops, leaving two groups.
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            JSONObject currentObject = jsonArray2.optJSONObject(i);
                            JSONObject mulStation = new JSONObject();
                            JSONArray childJSONAry = new JSONArray();
                            JSONObject childJsonObj = new JSONObject();
                            mulStation.putOpt("commonWorkItemId", currentObject.optString("commonWorkItemId"));
                            // Each timeValue must hold a date and a time separated by a space;
                            // without one, times[1] throws an index exception that the
                            // JSONException catch does not handle.
                            String[] times = currentObject.optString("timeValue").split(" ");//分割字符 截取 日期 和 时间
                            childJsonObj.putOpt("status", currentObject.optString("status"));//时间状态 0 不可用 1 可用
                            childJsonObj.putOpt("timeId", currentObject.optString("timeId"));
                            childJsonObj.putOpt("valueData", times[0]);//日期
                            childJsonObj.putOpt("valuetime", times[1]);//时间
                            childJSONAry.put(childJsonObj);

                            for (int childIndex = i + 1; childIndex < jsonArray2.length(); childIndex++) {
                                JSONObject childJsonObj1 = jsonArray2.optJSONObject(childIndex);
                                String[] childTimes = childJsonObj1.optString("timeValue").split(" ");//分割字符 截取 日期 和 时间
                                if (times[0].equalsIgnoreCase(childTimes[0])) {
                                    JSONObject childObj = new JSONObject();
                                    childObj.putOpt("status", childJsonObj1.optString("status"));//时间状态 0  1
                                    childObj.putOpt("timeId", childJsonObj1.optString("timeId"));
                                    childObj.putOpt("valueData", childTimes[0]);//日期
                                    childObj.putOpt("valuetime", childTimes[1]);//时间
                                    childJSONAry.put(childObj);
                                }
                            }

                            mulStation.putOpt("timeList", childJSONAry);

                            // The first group is always added; a later group is added only when
                            // its date differs from the first-slot date of every existing group,
                            // which the inner loop detects on reaching the last entry without a
                            // match.
                            if (mTimeObjList != null && mTimeObjList.size() > 0) {//解决日期的获取是否有重复 插入数据

                                ArrayList<String> dateRepeatList = new ArrayList<>();
                                for (int i1 = 0; i1 < mTimeObjList.size(); i1++) {
                                    JSONObject jsonObject = mTimeObjList.get(i1);
                                    JSONArray jsonArray = jsonObject.optJSONArray("timeList");
                                    JSONObject obj = jsonArray.optJSONObject(0);
                                    dateRepeatList.add(obj.optString("valueData"));
                                }
                                String[] timeOne = jsonArray2.optJSONObject(i).optString("timeValue").split(" ");//分割字符 截取 日期 和 时间
                                for (int i1 = 0; i1 < dateRepeatList.size(); i1++) {
                                    String date = dateRepeatList.get(i1);
                                    if (date.equalsIgnoreCase(timeOne[0])) {
                                        break;
                                    } else {
                                        if (i1 == dateRepeatList.size() - 1 && !date.equalsIgnoreCase(timeOne[0])) {//如果循环完 都没有找到 相同的 数据 插入数据

                                            mTimeObjList.add(mulStation);
                                        }
                                    }
                                }
                            } else {
                                mTimeObjList.add(mulStation);
                            }
                        }
                        // True when any slot in any group has status 1.
                        mHasTime = false;//老师 手下 是否有 可预约时间
                        for (int i = 0; i < mTimeObjList.size(); i++) {
                            JSONArray childSJONo = mTimeObjList.get(i).optJSONArray("timeList");
                            for (int i1 = 0; i1 < childSJONo.length(); i1++) {
                                JSONObject jsonObject = childSJONo.optJSONObject(i1);
                                int status = jsonObject.optInt("status");// 时间状态 0 不可用 1 可用',
                                if (status == 1) {
                                    mHasTime = true;
                                    break;
                                }
                            }
                        }
                        // With a free slot somewhere, the slot at the current positions is shown,
                        // even if its status is 0; isTimeBeSelected then corrects an unavailable
                        // choice. With no free slot the date row is disabled.
                        if (mHasTime) {
                            //第一个时间 并且 都还没有预约
                            JSONArray timeJSONAry = mTimeObjList.get(mTimeGPosition).optJSONArray("timeList");
                            JSONObject jsonObj = timeJSONAry.optJSONObject(mTimeCPosition);
                            timeId = jsonObj.optString("timeId");
                            mTvDate.setText(jsonObj.optString("valueData") + "        " + jsonObj.optString("valuetime"));
                            findViewById(R.id.fl_date).setEnabled(true);
                        } else {
                            mTvDate.setText(getString(R.string.has_no_time));
                            findViewById(R.id.fl_date).setEnabled(false);
                        }
                        //时间改变 也同时刷新
                        isTimeBeSelected();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //是否有 时间 被预约了
    private void isTimeBeSelected() {

        JSONObject jsonObject = mTimeObjList.get(mTimeGPosition);
        JSONArray timeJSONAry = jsonObject.optJSONArray("timeList");
        int status = timeJSONAry.optJSONObject(mTimeCPosition).optInt("status");
        if (status == 0) {
            for (int i = 0; i < mTimeObjList.size(); i++) {
                JSONArray childSJONo = mTimeObjList.get(i).optJSONArray("timeList");
                for (int i1 = 0; i1 < childSJONo.length(); i1++) {
                    JSONObject jsonObject1 = childSJONo.optJSONObject(i1);
                    int status1 = jsonObject1.optInt("status");// 时间状态 0 不可用 1 可用',
                    if (status1 == 1) {
                        mTimeGPosition = i;
                        mTimeCPosition = i1;
                        timeId = jsonObject1.optString("timeId");
                        mTvDate.setText(jsonObject1.optString("valueData") + "        " + jsonObject1.optString("valuetime"));
                        return;
                    }
                }
            }
        }
    }
}
