/*
 * Lets the user pick a three-level location for a repair order and returns the chosen room id and
 * the joined address to the caller. In dormitory mode the levels are building, floor and room; in
 * any other mode they are the public-area equivalents. Each row click resets its own level and the
 * levels below it, then fills the shared params map with a type code of 1, 2 or 3 plus the parent
 * id or name. It then starts a request whose task type depends on the mode. taskFinished reads the
 * same type code back from params to learn which level the reply belongs to, then opens a bottom
 * popup whose confirmation stores the picked id. Levels must be chosen in order, because the floor
 * and room clicks refuse to run until the level above holds an id.
 */
package com.bellavo.gky.repair;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.pickerview.popwindow.OptionsPopWin;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairSelectDormActivity extends BaseActivity {

    /**
     * Ids picked in the popup for each level, with null meaning not chosen yet; the floor click,
     * the room click and confirmClick check these for null before going on.
     */
    private Long floorID = null;
    private Long buildingID = null;
    private Long roomID = null;

    private OptionsPopWin mOptionsPopup;
    /**
     * Request parameters shared by the click handlers and taskFinished. Its "type" entry ("1", "2"
     * or "3") is how a reply is matched to the level that asked for it, so it must not change
     * while a request is open.
     */
    private HashMap<String, Object> params;
    
    private TextView tvBuilding;
    private TextView tvFloor;
    private TextView tvRoom;
    
    /**
     * 1 selects dormitory mode; any other value selects public-area mode, which changes the
     * labels, the task type and the prompt toasts.
     */
    private int mRepairType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_select_dorm);
        
        init();
        initEvent();
    }

    private void init() {
        tvBuilding = (TextView) findViewById(R.id.tv_dorm_building);
        tvFloor = (TextView) findViewById(R.id.tv_dorm_floor);
        tvRoom = (TextView) findViewById(R.id.tv_dorm_room);
        
        // Defaults to 1, so a caller that sends no repairType extra gets dormitory mode.
        mRepairType = getIntent().getIntExtra("repairType", 1);
        if(mRepairType == 1){
        	setTitleText(R.string.dormSelectTitle);
        	tvBuilding.setText(R.string.construction);
        	tvFloor.setText(R.string.floor);
        	tvRoom.setText(R.string.dormitory);
        }else{
        	setTitleText(R.string.select_publish_repair_address);
        	tvBuilding.setText(R.string.area);
        	tvFloor.setText(R.string.publish_area);
        	tvRoom.setText(R.string.address_select);
        }
        
        params = new HashMap<String, Object>();
    }

    private void initEvent() {
        findViewById(R.id.ll_dorm_building).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Level 3 empties params and all three ids, so a building request carries only
                // type 1.
                resetParamsAndUI(3);
                
                params.put("type", "1");
                findViewById(R.id.view_dorm_select_loudong).setBackgroundResource(R.drawable.loudong_ico_sanjiao_p);
                loadDatas();
            }
        });
        findViewById(R.id.ll_dorm_checkin_floor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// A floor list needs a chosen building; without one, a mode-specific toast is
            	// shown and nothing is sent.
            	if(buildingID == null){
            		if(mRepairType == 1){
                		Toast.makeText(mContext, "请先选择楼栋", Toast.LENGTH_SHORT).show();
                	}else{
                		Toast.makeText(mContext, "请先选择区域", Toast.LENGTH_SHORT).show();
                	}
                    return;
                }
                // Level 2 clears the floor and the room but keeps the building id and the existing
                // params entries, which the puts below overwrite.
                resetParamsAndUI(2);

                if(mRepairType == 1){
                	params.put("type", "2");
                    params.put("id", buildingID);
                }else{
                	// Public-area mode names the parent by the trimmed building label text instead
                	// of by buildingID.
                	params.put("type", "2");
                	params.put("name", tvBuilding.getText().toString().trim());
                }
                findViewById(R.id.view_dorm_select_louceng).setBackgroundResource(R.drawable.loudong_ico_sanjiao_p);
                loadDatas();
            }
        });
        findViewById(R.id.ll_dorm_checkin_room).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if(floorID == null){
            		if(mRepairType == 1){
                		Toast.makeText(mContext, "请先选择楼层", Toast.LENGTH_SHORT).show();
                	}else{
                		Toast.makeText(mContext, "请先选择公共区域", Toast.LENGTH_SHORT).show();
                	}
                    return;
                }
                // Only the room level is reset; the room request sends the floor id in both modes.
                resetParamsAndUI(1);

                params.put("type", "3");
                params.put("id", floorID);
                findViewById(R.id.view_dorm_select_sushe).setBackgroundResource(R.drawable.loudong_ico_sanjiao_p);
                loadDatas();
            }
        });
    }

    /**
     * Ends with RESULT_OK, carrying roomID and the three label texts joined with no separator:
     * labels A, 3 and 301 give the address A3301. Nothing is returned until a room has been
     * chosen.
     */
    public void confirmClick(View view) {
        if (roomID == null) {
            Toast.makeText(mContext, "请先选择", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("roomID", roomID);
        intent.putExtra("address", tvBuilding.getText().toString()+tvFloor.getText().toString()+tvRoom.getText().toString());
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * 重置选择项及对应的界面
     * @param level 1：重置“宿舍”级别的选择 2：重置“楼层、宿舍”级别的选择 3：重置全部选择
     */
    private void resetParamsAndUI(int level) {
        // The checks fall through, so level 3 also runs the level 2 and level 1 blocks, and level
        // 2 also runs the level 1 block. Each block restores its mode's placeholder label, the
        // default indicator drawable and a null id.
        if (level == 3) {
        	if(mRepairType == 1){
        		tvBuilding.setText(R.string.construction);
        	}else{
        		tvBuilding.setText(R.string.area);
        	}
            findViewById(R.id.view_dorm_select_loudong).setBackgroundResource(R.drawable.loudong_ico_sanjiao);
            // Only a full reset empties params; lower levels leave earlier keys in place.
            params.clear();
            buildingID = null;
            floorID = null;
            roomID = null;
        }
        if (level >= 2) {
        	if(mRepairType == 1){
        		tvFloor.setText(R.string.floor);
        	}else{
        		tvFloor.setText(R.string.publish_area);
        	}
            findViewById(R.id.view_dorm_select_louceng).setBackgroundResource(R.drawable.loudong_ico_sanjiao);
            floorID = null;
            roomID = null;
        }
        if (level >= 1) {
        	if(mRepairType == 1){
        		tvRoom.setText(R.string.dormitory);
        	}else{
        		tvRoom.setText(R.string.address_select);
        	}
            findViewById(R.id.view_dorm_select_sushe).setBackgroundResource(R.drawable.loudong_ico_sanjiao);
            roomID = null;
        }
    }

    private void loadDatas() {
    	// The dialog is removed at the start of taskFinished; the mode alone picks the task, and
    	// params is sent as it stands.
    	showDialogCustom(1001);
    	
    	if(mRepairType == 1){
    		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_DormitoryInfo, params, this);
    	}else{
    		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_PublicAreaFindPublicArea, params, this);
    	}
    }


    /**
     * 弹出选择窗口
     *
     * @param optionDatas 显示的选项集合
     * @param op          默认选中项的下标
     * @param type        选择类型：1楼栋，2楼层，3房间
     * @param jsonAll     选项对应的json数组
     */
    private void showDormSelectWindow(List<String> optionDatas, int op, String type, final JSONArray jsonAll) {
        // A new popup is built for every reply, with op as the position selected at first.
        mOptionsPopup = new OptionsPopWin(this, optionDatas, op);
        mOptionsPopup.setOnOptionsPopWinListener(new OptionsPopWin.OnOptionsPopWinListener() {
            @Override
            public void onSelectListener(int menuId) {

            }

            @Override
            public void onSureClicke(String label, int index) {
                // The type string becomes 0, 1 or 2 for the level; any other value leaves -1,
                // which matches no case and changes nothing.
                int i = -1;
                switch (type) {
                    case "1":
                        i = 0;
                        break;
                    case "2":
                        i = 1;
                        break;
                    case "3":
                        i = 2;
                        break;
                }
                switch (i) {
                    case 0:
                        tvBuilding.setText(label);
                        // index is a position in optionDatas, which transfromJson built in jsonAll
                        // order, so the same index finds the matching JSON object; optLong gives 0
                        // when the object has no numeric id.
                        buildingID = jsonAll.optJSONObject(index).optLong("id");
                        findViewById(R.id.view_dorm_select_loudong).setBackgroundResource(R.drawable.loudong_ico_sanjiao);
                        break;
                    case 1:
                        tvFloor.setText(label);
                        floorID = jsonAll.optJSONObject(index).optLong("id");
                        findViewById(R.id.view_dorm_select_louceng).setBackgroundResource(R.drawable.loudong_ico_sanjiao);
                        break;
                    case 2:
                        tvRoom.setText(label);
                        roomID = jsonAll.optJSONObject(index).optLong("id");
                        findViewById(R.id.view_dorm_select_sushe).setBackgroundResource(R.drawable.loudong_ico_sanjiao);
                        break;
                }
            }
        });
        mOptionsPopup.setOnCancelClickListener(new OptionsPopWin.CancelClickListener() {
            @Override
            public void onCancelClick() {
                // Cancelling only restores the level's indicator drawable; its id stays null
                // because the row click already reset it.
                int i = -1;
                switch (type) {
                    case "1":
                        i = 0;
                        break;
                    case "2":
                        i = 1;
                        break;
                    case "3":
                        i = 2;
                        break;
                }
                switch (i) {
                    case 0:
                        findViewById(R.id.view_dorm_select_loudong).setBackgroundResource(R.drawable.loudong_ico_sanjiao);
                        break;
                    case 1:
                        findViewById(R.id.view_dorm_select_louceng).setBackgroundResource(R.drawable.loudong_ico_sanjiao);
                        break;
                    case 2:
                        findViewById(R.id.view_dorm_select_sushe).setBackgroundResource(R.drawable.loudong_ico_sanjiao);
                        break;
                }
            }
        });
        // Anchored to mMainLayout at the bottom edge with no offset.
        mOptionsPopup.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds the popup labels from each element's name field in array order. Returns null for a
     * null or empty array; a missing name becomes an empty string through optString.
     */
    private List<String> transfromJson(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0)
            return null;
        List<String> datas = new ArrayList<String>();
        JSONObject obj;
        for (int i = 0; i < jsonArray.length(); i++) {
            obj = null;
            try {
                obj = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            datas.add(obj.optString("name"));
        }
        return datas;
    }

    @Override
    public void taskFinished(TaskType key, Object result, boolean success) {
        // The dialog shown by loadDatas is dismissed before any check, so null and Error results
        // also clear it.
        super.taskFinished(key, result, success);
        removeDialogCustom();
        if (result == null) return;
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (key) {
            case TaskOrMethod_GKY_DormitoryInfo://住宿
                JSONObject jsonObject = (JSONObject) result;
                if (!jsonObject.has("item")) 
                	break;
                JSONArray jsonArray = jsonObject.optJSONArray("item");
                List<String> datasList = transfromJson(jsonArray);
                int i = -1;
                // The type sent with the request tells which level this list belongs to.
                switch ((String) params.get("type")) {
                    case "1":
                        i = 0;
                        break;
                    case "2":
                        i = 1;
                        break;
                    case "3":
                        i = 2;
                        break;
                }
                // An empty list resets the requesting level and every level under it, then returns
                // without a popup. For example, an empty floor list for type 2 calls
                // resetParamsAndUI(2), which clears the floor and room labels and ids.
                switch (i) {
                    case 0:
                        if (jsonArray.length() == 0) {
                            resetParamsAndUI(3);
                            return;
                        }
                        break;
                    case 1:
                        if (jsonArray.length() == 0) {
                            resetParamsAndUI(2);
                            return;
                        }
                        break;
                    case 2:
                        if (jsonArray.length() == 0) {
                            resetParamsAndUI(1);
                            return;
                        }
                        break;
                }
                // The popup always starts at position 0.
                showDormSelectWindow(datasList, 0, (String) params.get("type"), jsonArray);
                break;
            case TaskOrMethod_GKY_PublicAreaFindPublicArea:
            	// 公共区域
            	jsonObject = (JSONObject) result;
                // Public-area replies hold their list under items instead of item; after that they
                // are handled the same way.
                if (!jsonObject.has("items")) 
                	break;
                jsonArray = jsonObject.optJSONArray("items");
                datasList = transfromJson(jsonArray);
                i = -1;
                switch ((String) params.get("type")) {
                    case "1":
                        i = 0;
                        break;
                    case "2":
                        i = 1;
                        break;
                    case "3":
                        i = 2;
                        break;
                }
                switch (i) {
                    case 0:
                        if (jsonArray.length() == 0) {
                            resetParamsAndUI(3);
                            return;
                        }
                        break;
                    case 1:
                        if (jsonArray.length() == 0) {
                            resetParamsAndUI(2);
                            return;
                        }
                        break;
                    case 2:
                        if (jsonArray.length() == 0) {
                            resetParamsAndUI(1);
                            return;
                        }
                        break;
                }
                showDormSelectWindow(datasList, 0, (String) params.get("type"), jsonArray);
            	break;
        }
    }


}
