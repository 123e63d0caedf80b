/*
 * Shows the leave-school procedures a user must complete: a header filled from cached user info,
 * and a list loaded once by a TaskOrMethod_LeaveSchoolActivity request at creation. taskFinished
 * stores the response items in mItems, refreshes the adapter that reads them and sets the leave
 * date. It also derives mLeaveStatus, which ends true only when every item has status true.
 * Tapping a row opens ESLeaveSchoolDetailsActivity with that item as a JSON string, and tapping
 * the status icon opens ESLeaveSchoolStatusActivity with mLeaveStatus. A missing or empty item
 * list shows a dialog that closes the screen.
 */
package com.bellavo.gky.leave_school;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DefineHandler;
import com.model.ImageLoadHelper;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.OnlineConsultActivity;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新离校必办
 */
public class ESLeaveSchoolActivity extends  BaseActivity {
    /**
     * Created in initListView and refreshed after each load; its count and its rows read mItems
     * directly.
     */
    BaseAdapter mListAdapter;
    ListView mListView;
    JSONObject mJsObj;
    /**
     * Null until the load finishes, so the list stays empty before then.
     */
    JSONArray mItems;
    private View mHeaderView;

    /**
     * Stays false until a loaded list shows every item finished; it is passed to the status screen
     * as "status".
     */
    private boolean mLeaveStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esleave_school);

        initView();

        // Loading after initView matters because taskFinished writes into mHeaderView and calls
        // notifyDataSetChanged on mListAdapter, and both are set up there.
        loadData();
    }

    private void loadData(){
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_LeaveSchoolActivity, null, this);
    }

    private void initView(){
        setTitleText(R.string.leave_school_new_title);
        setRedBackIcon();
        findViewById(R.id.iv_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ESLeaveSchoolActivity.this,ESLeaveSchoolStatusActivity.class);
                // Passes the value at tap time, so a tap before the load completes sends false.
                intent.putExtra("status",mLeaveStatus);
                startActivity(intent);
            }
        });
        mHeaderView = findViewById(R.id.header_view);
        // The shared header layout shows the date and the status icon here and hides group_tache.
        mHeaderView.findViewById(R.id.tv_date).setVisibility(View.VISIBLE);
        mHeaderView.findViewById(R.id.iv_status).setVisibility(View.VISIBLE);
        mHeaderView.findViewById(R.id.group_tache).setVisibility(View.GONE);
        initUserInfo();
        initListView();
    }

    private void initListView(){
        mListView = (ListView)findViewById(R.id.listView);
        mListView.setSelector(R.drawable.bg_white_gray_selector);
        mListView.setAdapter(mListAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                // Zero rows while mItems is null keeps getView from running before data arrives.
                return mItems == null ? 0 : mItems.length();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the row view when one is given; the name, status text, color and icon are
                // all set again below, so a reused row keeps no old values.
                if (convertView == null){
                    convertView = View.inflate(ESLeaveSchoolActivity.this, R.layout.listcell_leaveschool, null);
                }

                JSONObject json = mItems.optJSONObject(position);
                if (json != null){
                    ((TextView)convertView.findViewById(R.id.tv_address)).setText(json.optString("proceduresName"));
                    TextView tvStatus = (TextView)convertView.findViewById(R.id.tv_status);
                    // A missing "status" counts as unfinished: the label is gray for finished and
                    // red for unfinished.
                    if(json.optBoolean("status",false)){
                        tvStatus.setText(getString(R.string.leaveschool_finished));
                        tvStatus.setTextColor(Color.parseColor("#cccccc"));
                    }else {
                        tvStatus.setText(getString(R.string.leaveschool_nofinish));
                        tvStatus.setTextColor(Color.parseColor("#DB393D"));
                    }
                    ImageLoadHelper.loadImage(getBaseContext(), (ImageView)convertView.findViewById(R.id.icon), json.optString("logoimg"), ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
                }
                return convertView;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject json = null;
                // The row JSON is sent as a string under "js", which ESLeaveSchoolDetailsActivity
                // parses back.
                if ((json = mItems.optJSONObject(position)) != null){
                    Intent intent = new Intent(ESLeaveSchoolActivity.this, ESLeaveSchoolDetailsActivity.class);
                    intent.putExtra("js", json.toString());
                    startActivity(intent);
                }
            }
        });
    }

    private void initUserInfo(){
        // Without cached user info the header stays blank, and the method returns before
        // full_layout is hidden.
        JSONObject jsUser = DataLoader.getInstance().getUserInfoObj();
        if (jsUser == null){
            return;
        }

        ImageLoader.getInstance().displayImage(jsUser.optString("gktx"), (ImageView)mHeaderView.findViewById(R.id.iv_header), ImageLoaderConfigs.displayImageOptions);
        ((TextView)mHeaderView.findViewById(R.id.tv_username)).setText(jsUser.optString("xm"));
        ((TextView)mHeaderView.findViewById(R.id.tv_number)).setText( String.format(getString(R.string.leave_school_xh), jsUser.optString("xh")) );
        ((TextView)mHeaderView.findViewById(R.id.tv_profession)).setText( String.format(getString(R.string.leave_school_profession),jsUser.optString("zymc")) );
        ((TextView)mHeaderView.findViewById(R.id.tv_grade)).setText( String.format(getString(R.string.leave_school_grade), jsUser.optString("yxmc"), jsUser.optString("rxnj")) );

        //隐藏下面"一键办理"按钮View
        findViewById(R.id.full_layout).setVisibility(View.GONE);
    }

    /**
     * Handles the online-consult button, opening OnlineConsultActivity with resourceType 13, the
     * QAType_LXBL type and fromLxbl_Rxbl set to true.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.btn_online_consultant:{
                Intent intent = new Intent(this, OnlineConsultActivity.class);
                intent.putExtra("resourceType", 13);
                intent.putExtra("typeNum", DefineHandler.QAType_LXBL);
                intent.putExtra("fromLxbl_Rxbl",true);
                startActivity(intent);

            }
            break;
        }
    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean status) {
        super.taskFinished(type, result, status);
        // The dialog from loadData is removed first; a null result is ignored and an Error only
        // shows its message.
        removeDialogCustom();

        if (result == null){
            return;
        }

        if (result instanceof Error){
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (type){
            case TaskOrMethod_LeaveSchoolActivity:
                if (result instanceof JSONObject){
                    mJsObj = (JSONObject)result;
                    String tips = String.format(getString(R.string.leaveschool_leav), mJsObj.optString("leaveSchoolDate"));
                    ((TextView)mHeaderView.findViewById(R.id.tv_date)).setText(tips);

                    // A missing "items" key leaves mItems null, so the adapter shows no rows and
                    // the empty-data dialog below opens.
                    mItems = mJsObj.optJSONArray("items");
                    mListAdapter.notifyDataSetChanged();

                    //是否显示"一键办理"按钮
                    if (mItems != null && mItems.length() > 0) {
                        findViewById(R.id.full_layout).setVisibility(View.VISIBLE);
                    }else {
                        // The confirm button of this dialog closes the screen; the break leaves
                        // the switch, so the status loop below is skipped.
                        new AlertDialog.Builder(this)
                                .setMessage(getString(R.string.no_data_inmediatery))
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                                .create()
                                .show();
                        break;
                    }

                    // For each item with status true the loop sets the finished icon and true. On
                    // the first null or unfinished item it sets the unfinished icon and false,
                    // then stops. For statuses true, false, true it sets finished at index 0, then
                    // unfinished at index 1 and stops, so mLeaveStatus ends false.
                    for (int i = 0; i <  mItems.length(); i++){
                        JSONObject obj = mItems.optJSONObject(i);
                        if (obj == null || obj.optBoolean("status",false) == false){
                            ((ImageView)mHeaderView.findViewById(R.id.iv_status)).setImageDrawable(getResources().getDrawable(R.drawable.ico_unfinished));
                            mLeaveStatus = false;
                            break;
                        }
                        ((ImageView)mHeaderView.findViewById(R.id.iv_status)).setImageDrawable(getResources().getDrawable(R.drawable.ico_accomplish));
                        mLeaveStatus = true;
                    }

                }
                break;
        }
    }
}
