/*
 * Shows the signed-in user's profile header, the leave date and a list of leaving procedures with
 * their done state, loaded through DataLoader. onCreate builds the views and the adapter first and
 * then starts the request. DataLoader later calls taskFinished, which stores the response's items
 * array and refreshes the adapter that reads from it. Tapping a row opens the details screen with
 * that item's JSON as a string extra.
 */
package com.bellavo.gky;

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
import com.util.ContentAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 离校办理
 */
public class ESLeaveSchoolActivity extends BaseActivity{
    ListView mListView;
    BaseAdapter mListAdapter;
    /**
     * Null until a successful response arrives; the adapter counts null as zero rows.
     */
    JSONArray mItems;
    JSONObject mJsObj;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esleave_school);
        // initView must run before loadData, because taskFinished calls notifyDataSetChanged on
        // the adapter created there.
        initView();
        loadData();
    }
    private void loadData(){
        // Dialog 1001 stays up until taskFinished, which removes it before looking at the result.
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_LeaveSchoolActivity, null, this);
    }
    private void initView(){
        setTitleText(R.string.leave_school_title);
        ImageView vLeftImg = (ImageView) getNavibar().findViewById(R.id.vbackicon);
        vLeftImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_back));
        initUserInfo();
        initListView();
    }
    private void initListView(){
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setSelector(R.drawable.bg_white_gray_selector);
        mListView.setAdapter(mListAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                return mItems == null ? 0 : mItems.length();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View ret = convertView;
                if(ret == null){
                    ret = View.inflate(ESLeaveSchoolActivity.this, R.layout.listcell_leaveschool, null);
                }
                // An entry that is not a JSON object leaves the inflated or reused row as it is.
                JSONObject js = mItems.optJSONObject(position);
                if(js != null){
                    TextView address = (TextView) ret.findViewById(R.id.tv_address);
                    address.setText(js.optString("proceduresName"));
                    TextView status = (TextView) ret.findViewById(R.id.tv_status);
                    // optInt gives 0 when status is missing or not a number, so only status 1
                    // shows as finished in gray; 0, 2 or a missing value shows as unfinished in
                    // red.
                    if(js.optInt("status") == 1){//1为已完成
                        status.setText(getString(R.string.leaveschool_finished));
                        status.setTextColor(Color.parseColor("#cccccc"));
                    }else {
                        status.setText(getString(R.string.leaveschool_nofinish));
                        status.setTextColor(Color.parseColor("#DB393D"));
                    }

                    ImageLoadHelper.loadImage(getBaseContext(), (ImageView)ret.findViewById(R.id.icon), js.optString("logoimg"),
                            ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
                }
                return ret;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject js = mItems.optJSONObject(position);
                if(js != null){
                    Intent it = new Intent(ESLeaveSchoolActivity.this, ESLeaveSchoolDetailsActivity.class);
                    // The whole item is sent as a JSON string under "js", which
                    // ESLeaveSchoolDetailsActivity parses back.
                    it.putExtra("js", js.toString());
                    startActivity(it);
                }
            }
        });
    }
    private void initUserInfo(){
        JSONObject js = DataLoader.getInstance().getUserInfoObj();
        // Without user info, the header views keep their layout defaults.
        if(js == null){
            return ;
        }
        ImageLoadHelper.loadImage(getBaseContext(), (ImageView)findViewById(R.id.iv_header), js.optString("headImage"),
                ImageLoadHelper.PlaceholderType.PlaceholderImage_Person);
        TextView username = (TextView) findViewById(R.id.tv_username);
        username.setText(js.optString("nickName"));
        TextView profession = (TextView) findViewById(R.id.tv_profession);
        // The profession format receives zymc; the grade format receives yxmc and then rxnj, in
        // that order.
        profession.setText(String.format(getString(R.string.profession), js.optString("zymc")));
        TextView grade = (TextView) findViewById(R.id.tv_grade);
        grade.setText(String.format(getString(R.string.grade), js.optString("yxmc"), js.optString("rxnj")));
    }

    public void onClick(View v){
        // Only btn_online_consultant is handled; it opens OnlineConsultActivity with resource type
        // 13, the QAType_LXBL type and fromLxbl_Rxbl set to true.
        if(v.getId() == R.id.btn_online_consultant){//在线咨询
            Intent it = new Intent(ESLeaveSchoolActivity.this, OnlineConsultActivity.class);
            it.putExtra("resourceType", 13);
            it.putExtra("typeNum", DefineHandler.QAType_LXBL);
            it.putExtra("fromLxbl_Rxbl", true);
            startActivity(it);
        }
    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean isOK) {
        super.taskFinished(type, result, isOK);
        // The dialog is removed first, so it closes even when the result is null or an Error.
        removeDialogCustom();
        if(result == null){
            return ;
        }

        // An Error result shows its message in a toast and leaves the list unchanged.
        if(result instanceof Error){
            Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
            return ;
        }
        switch(type){
            case TaskOrMethod_LeaveSchoolActivity:
                // A result that is not a JSONObject is ignored. Otherwise the leave date is
                // formatted into the header and the items array replaces mItems; a missing array
                // makes mItems null, which empties the list.
                if(result instanceof JSONObject){
                    mJsObj = (JSONObject) result;
                    String time = String.format(getString(R.string.leaveschool_leav), mJsObj.optString("leaveSchoolDate"));
                    TextView date = (TextView) findViewById(R.id.tv_date);
                    date.setText(time);

                    mItems = mJsObj.optJSONArray("items");
                    mListAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
}
