/*
 * Lets the user file an online repair request. The user picks a dormitory through
 * RepairSelectDormActivity, then a repair category, then a fault type within that category, fills
 * in phone, title and description, and may attach pictures. Both option lists come from the same
 * request type: mType ("1" for category, "2" for fault type) tells taskFinished which list a
 * response belongs to and which popup to open. Submitting runs in a chain: field checks, a
 * confirmation dialog, a check for an existing order on the same dormitory and fault, and then
 * either the inherited image upload when pictures are pending or startSend directly. After a
 * successful submit the screen opens the new order's detail view, sends event 61 and closes after
 * one second.
 */
package com.bellavo.gky.repair;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.MsgDialog;
import com.priledor.photoalbum.Bimp;
import com.priledor.pickerview.popwindow.OptionsPopWin;
import com.model.EventManager;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.StaticGridView;
import com.util.Utils;
import com.bellavo.gky.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线报修
 *
 */
public class RepairApplyActivity extends UpLoadingImgActivity implements View.OnClickListener {

    private OptionsPopWin mOptionsPopWin;

    /**
     * Each list holds the objects from the latest fault-type response, whose "id" and "name"
     * fields are read. The matching position stores the last selection so that the popup reopens
     * on it.
     */
    private List<JSONObject> mRepairList, mBreakdownList;
    private int mRepairPosition = 0, mBreakdownPosition = 0;
    /**
     * "-1" means no repair category or dormitory has been chosen yet, and mBreakDownId stays null
     * until a fault type is picked; the submit checks rely on these values.
     */
    private String mRepairId = "-1", mBreakDownId, mDormitoryId = "-1", mType = "1";
    private EditText mEtPhone, mEtTitle, mEtBreaddown;
    /**
     * Created when the user confirms the form, and startSend later adds "imgs" to it, so it must
     * exist before startSend runs.
     */
    private JSONObject mSubmitObj;
    public String mRepairType;
    private int REPAIR_TYPE_ONLINE = 1;
    /**
     * Read from the "repairType" extra, with REPAIR_TYPE_ONLINE (1) as the default. It is sent
     * with every request and passed on to the dormitory picker.
     */
    private int mRepairTypeInt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_apply);
        setTitleText(getString(R.string.repair_apply));
        initView();
    }

    private void initView() {
        mRepairType = getIntent().getStringExtra("type");
        mRepairTypeInt = getIntent().getIntExtra("repairType", REPAIR_TYPE_ONLINE);
        findViewById(R.id.fl_address).setOnClickListener(this);
        findViewById(R.id.fl_repairClassify).setOnClickListener(this);
        findViewById(R.id.fl_breakDownClassify).setOnClickListener(this);
        findViewById(R.id.etBreakDownInfo).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        mGridView = (StaticGridView) findViewById(R.id.gridviePics);
        mEtPhone = (EditText) findViewById(R.id.etPhone);
        mEtTitle = (EditText) findViewById(R.id.etTitle);
        mEtBreaddown = (EditText) findViewById(R.id.etBreakDownInfo);
        ((TextView) findViewById(R.id.tvName)).setText(String.format(getString(R.string.person_name), DataLoader.getInstance().getUsetInfoKey("xm")));
        mEtPhone.setText(DataLoader.getInstance().getUsetInfoKey("phone"));
        ((TextView) findViewById(R.id.tvAddress)).setText(getIntent().getStringExtra("address"));

        // A non-empty "roomId" extra preselects the dormitory; otherwise mDormitoryId stays "-1"
        // and submitting is blocked until one is picked.
        String roomId = getIntent().getStringExtra("roomId");
        if (!Utils.isTextEmptyNull(roomId)) {
            mDormitoryId = roomId;
        }
        // Sets the inherited upload resource type and a picture grid adapter limited to three
        // images shown in three columns.
        mUploadingResourceType = "31";
        mAdapter = new GridAdapter(this);
        mAdapter.setImgMaxSize(3);
        mAdapter.setColums(3);
        mAdapter.update();
        initStaticGridView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10024 is the request code used when opening the dormitory picker. The long "roomID" is
        // stored as a string; if it is missing the value becomes "-1", which the submit check
        // rejects again.
        if (RESULT_OK == resultCode && requestCode == 10024) {
            mDormitoryId = String.valueOf(data.getLongExtra("roomID", -1));
            ((TextView) findViewById(R.id.tvAddress)).setText(data.getStringExtra("address"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // The checks run in a fixed order: phone present and in mobile format, dormitory
                // chosen, fault type chosen, title, then description. The first one that fails
                // shows a toast and stops.
                String phone = mEtPhone.getText().toString().trim();
                if (Utils.isTextEmptyNull(phone)) {
                    Toast.makeText(RepairApplyActivity.this, getString(R.string.submit_data_imperfect_phone), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Utils.isMobileNO(phone)) {
                    Toast.makeText(RepairApplyActivity.this, getString(R.string.login_register_is_mobile_phone), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Utils.isTextEmptyNull(mDormitoryId) || mDormitoryId.equalsIgnoreCase("-1")) {
                    Toast.makeText(RepairApplyActivity.this, getString(R.string.submit_data_imperfect), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Utils.isTextEmptyNull(mBreakDownId)) {
                    Toast.makeText(RepairApplyActivity.this, getString(R.string.submit_data_imperfect), Toast.LENGTH_SHORT).show();
                    return;
                }
                String title = mEtTitle.getText().toString().trim();
                if (Utils.isTextEmptyNull(title)) {
                    Toast.makeText(RepairApplyActivity.this, getString(R.string.submit_data_imperfect), Toast.LENGTH_SHORT).show();
                    return;
                }
                String breakDown = mEtBreaddown.getText().toString().trim();
                if (Utils.isTextEmptyNull(breakDown)) {
                    Toast.makeText(RepairApplyActivity.this, getString(R.string.submit_data_imperfect), Toast.LENGTH_SHORT).show();
                    return;
                }
                mSubmitObj = new JSONObject();
                try {
                    mSubmitObj.putOpt("phone", phone);
                    mSubmitObj.putOpt("dormitoryId", mDormitoryId);
                    mSubmitObj.putOpt("faultTypeId", mBreakDownId);
                    mSubmitObj.putOpt("faultTitle", title);
                    mSubmitObj.putOpt("faultRemark", breakDown);
                    mSubmitObj.putOpt("repairType", mRepairTypeInt);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // Only the dialog's right button continues, showing the loading dialog and asking
                // whether a matching order already exists; the answer is handled in taskFinished.
                Utils.showTipsDialog(this, getString(R.string.friendly_tip), getString(R.string.repair_friendly_tip_content),
                        getString(R.string.cancel), getString(R.string.yes), null, new MsgDialog.RightBtnClickListener() {
                            @Override
                            public void onClick() {
                                showDialogCustom(1001);
                                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_RepairIsRepairOrderExist,
                                        DataLoader.getInstance().repairIsRepairOrderExist(mDormitoryId, mBreakDownId, mRepairTypeInt), RepairApplyActivity.this);
                            }
                        });
                break;
            case R.id.fl_repairClassify:
                // Categories are requested with no parent id.
                mType = "1";
                getRepairFaultTypeInfo(mType, null);
                break;
            case R.id.fl_breakDownClassify:
                // Fault types depend on the chosen category, so they can only be requested after a
                // category has been picked.
                if (Integer.valueOf(mRepairId) == -1) {
                    Toast.makeText(RepairApplyActivity.this, R.string.repair_type_first, Toast.LENGTH_SHORT).show();
                    return;
                }
                mType = "2";
                getRepairFaultTypeInfo(mType, mRepairId);
                break;
            case R.id.fl_address:
                Intent intent = new Intent(mContext, RepairSelectDormActivity.class);
                intent.putExtra("repairType", mRepairTypeInt);
                startActivityForResult(intent, 10024);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading dialog and requests options of the given level, with faultTypeId as the
     * parent for level "2". The response goes to the RepairFaultTypeInfo case in taskFinished.
     */
    private void getRepairFaultTypeInfo(String type, String faultTypeId) {
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_RepairFaultTypeInfo,
                DataLoader.getInstance().repairFaultTypeInfo(String.valueOf(mRepairTypeInt), type, faultTypeId), this);
    }

    /**
     * Shows each object's "name" in a popup with the given position preselected; a null list opens
     * nothing.
     */
    public void setPopWindownData(List<JSONObject> jsonObjs, int position) {
        if (jsonObjs != null) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < jsonObjs.size(); i++) {
                list.add(jsonObjs.get(i).optString("name"));
            }
            showOptionsPopWin(position, list);
        }
    }

    private void showOptionsPopWin(int option1, final List<String> options) {
        mOptionsPopWin = new OptionsPopWin(this, options, option1);
        //监听确定选择按钮
        mOptionsPopWin.setOnOptionsPopWinListener(new OptionsPopWin.OnOptionsPopWinListener() {
            @Override
            public void onSureClicke(String text, int option1) {
                // If the chosen category's id differs from the previous one, the fault selection
                // and its label are cleared, because fault types belong to a category. For
                // example, switching from category A to B forces a new fault choice before
                // submitting.
                if (mType.equalsIgnoreCase("1")) {
                    mRepairPosition = option1;
                    ((TextView) findViewById(R.id.tvRepairClassify)).setText(options.get(mRepairPosition));
                    String repairId = mRepairList.get(mRepairPosition).optString("id");
                    if (!repairId.equals(mRepairId)) {
                        mBreakDownId = null;
                        mBreakdownPosition = 0;
                        ((TextView) findViewById(R.id.tvBreakDownClassify)).setText("");
                    }
                    mRepairId = repairId;
                } else {
                    mBreakdownPosition = option1;
                    ((TextView) findViewById(R.id.tvBreakDownClassify)).setText(options.get(mBreakdownPosition));
                    mBreakDownId = mBreakdownList.get(mBreakdownPosition).optString("id");
                }
            }

            @Override
            public void onSelectListener(int index) {
            }
        });
        // The popup is anchored at the bottom of the inherited main layout.
        mOptionsPopWin.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void startSend() {
        // Paths produced by the inherited upload are added to the submit object as the "imgs"
        // array before sending.
        if (mUpLoadPathList != null && mUpLoadPathList.size() > 0) {
            try {
                JSONArray ims = new JSONArray();
                for (int i = 0; i < mUpLoadPathList.size(); i++) {
                    ims.put(mUpLoadPathList.get(i));
                }
                mSubmitObj.putOpt("imgs", ims);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(
                TaskType.TaskOrMethod_GKY_RepairSubmitOnlineRepair, DataLoader
                        .getInstance()
                        .repairSubmitOnlineRepair(mSubmitObj.toString()), this);
    }

    @Override
    public void taskFinished(final TaskType taskType, Object result, boolean isCache) {
        super.taskFinished(taskType, result, isCache);
        // The loading dialog is removed for every outcome. Error, Exception and plain String
        // results are each shown as a toast and stop processing, so only other result types reach
        // the switch.
        removeDialogCustom();
        if (result == null)
            return;
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (result instanceof Exception) {
            Toast.makeText(this, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (result instanceof String) {
            Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_GKY_RepairFaultTypeInfo:
                if (result instanceof JSONObject) {
                    JSONObject jsonObj = (JSONObject) result;
                    if (jsonObj.has("item")) {
                        JSONArray jsonArray = jsonObj.optJSONArray("item");
                        // mType still holds the level of the last request, so it decides whether
                        // this response fills the category list or the fault list.
                        if (mType.equalsIgnoreCase("1")) {
                            mRepairList = Utils.jsonArrayToList(jsonArray);
                            setPopWindownData(mRepairList, mRepairPosition);
                        } else {
                            mBreakdownList = Utils.jsonArrayToList(jsonArray);
                            setPopWindownData(mBreakdownList, mBreakdownPosition);
                        }
                    }
                }
                break;
            case TaskOrMethod_GKY_RepairSubmitOnlineRepair:
                // After a successful submit, the detail screen opens when the response has an
                // "id", event 61 is sent through EventManager, and the form closes with RESULT_OK
                // 1000 ms later.
                Toast.makeText(RepairApplyActivity.this, R.string.vote_commit_success, Toast.LENGTH_SHORT).show();
                if (result instanceof JSONObject) {
                    JSONObject jsonObj = (JSONObject) result;
                    if (jsonObj.has("id")) {
                        startActivity(new Intent(this, RepairDetailActivity.class)
                                .putExtra("orderId", jsonObj.optString("id"))
                                .putExtra("type", mRepairType));
                    }
                }
                EventManager.getInstance().sendMessage(61, new Object());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                }, 1000);
                break;
            case TaskOrMethod_GKY_RepairIsRepairOrderExist:
                JSONObject jsonObject = null;
                try {
                    // The result text is parsed, and "isOrderExist" tells whether another order
                    // already exists for this dormitory and fault.
                    jsonObject = new JSONObject(result.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonObject.optBoolean("isOrderExist")) {
                    // If a roommate has already reported the problem, the user is asked whether to
                    // file another order. Confirming continues the submission, and cancelling
                    // closes the whole form.
                    new AlertDialog.Builder(this).setTitle("提示").setMessage("同宿舍已有室友报修，请确认是否需要增加新的报修单？")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showDialogCustom(1001);
                                    // Pictures waiting in Bimp.base64Arr are uploaded first
                                    // through startUpload; without pictures the request is sent at
                                    // once through startSend.
                                    if (Bimp.base64Arr != null && Bimp.base64Arr.size() > 0) {
                                        startUpload();
                                    } else {
                                        startSend();
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RepairApplyActivity.this.finish();
                        }
                    }).create().show();
                } else {
                    showDialogCustom(1001);
                    if (Bimp.base64Arr != null && Bimp.base64Arr.size() > 0) {
                        startUpload();
                    } else {
                        startSend();
                    }
                }
                break;
            default:
                break;
        }
    }

}
