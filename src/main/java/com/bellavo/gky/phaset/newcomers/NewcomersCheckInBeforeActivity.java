/*
 * Shows a student's pre-registration steps inside the header of a pull-to-refresh list whose
 * adapter reports no rows. Each refresh clears the header, asks DataLoader for the enrol list with
 * argument 1, and taskFinished stores the returned "items" array and "nextTache" object before
 * initView rebuilds the header from them. initView fills the profile card from the cached user
 * info, then inflates one row per item, marks the first unfinished one with an arrow and routes a
 * tap to a screen picked by the item's code. A child screen that returns RESULT_OK starts another
 * refresh.
 */
package com.bellavo.gky.phaset.newcomers;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.NewcomersInformation;
import com.priledor.PullToRefreshListView;
import com.model.DefineHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewcomersCheckInBeforeActivity extends BaseActivity
{

    private PullToRefreshListView pullToRefreshListView;
    /**
     * Inflated once in initListView and reused; each refresh and each initView call empties and
     * refills its two step layouts instead of inflating it again.
     */
    private View                  headView;

    private NewcomersInformation  information;

    /**
     * Last "items" array received; stays as it was when a reply lacks that key.
     */
    private JSONArray             mJsonArrLive;
    private JSONObject            mUserInfoObj;
    /**
     * Last "nextTache" object received; null hides the profile card's left button, otherwise it
     * sets that button's text.
     */
    private JSONObject            nextObj;

    /**
     * Stays true during a rebuild until initView meets the first item whose completeStatus reads
     * as 0.
     */
    private boolean               isfirst_handle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrol_list_before);
        // Must run before anything touches headView, because it inflates the header and starts the
        // first load.
        initListView();

        setTitleText(R.string.enrol_enroll_step_handle);

    }

    private void initListView()
    {

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv);

        // The adapter reports zero rows, so the list shows only the header added below and all
        // visible content lives in headView.
        pullToRefreshListView.setAdapter(new BaseAdapter()
        {

            @Override
            public View getView(int position,
                                View convertView,
                                ViewGroup parent)
            {

                return null;
            }

            @Override
            public long getItemId(int position)
            {
                return 0;
            }

            @Override
            public Object getItem(int position)
            {
                return null;
            }

            @Override
            public int getCount()
            {
                return 0;
            }
        });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
        {

            @Override
            public void onRefresh()
            {
                // Hidden and emptied first so rows from the last load do not stay on screen while
                // the request is out.
                headView.findViewById(R.id.all_view).setVisibility(View.GONE);
                ((LinearLayout) headView.findViewById(R.id.layout_live_step)).removeAllViews();
                ((LinearLayout) headView.findViewById(R.id.layout_other_step)).removeAllViews();
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_NewcomersEnrollist,
                                                            DataLoader.getInstance().getNewcomersEnrollist(1),
                                                            NewcomersCheckInBeforeActivity.this);
            }

        });
        LayoutInflater mInflater = LayoutInflater.from(this);

        headView = mInflater.inflate(R.layout.activity_newcomers_check_in_before,
                                     null);

        // Kept hidden until taskFinished has filled it.
        headView.findViewById(R.id.all_view).setVisibility(View.GONE);

        pullToRefreshListView.addHeaderView(headView);

        // Called only after headView is assigned and added, because the refresh listener and
        // taskFinished both read it.
        pullToRefreshListView.startRefresh();

    }

    private void initView()
    {

        information = (NewcomersInformation) headView.findViewById(R.id.information);

        // With no cached user info the whole profile card, left button included, is left
        // untouched, but the step rows are still rebuilt below.
        mUserInfoObj = DataLoader.getInstance().getUserInfoObj();

        if (mUserInfoObj != null)
        {

            information.setFirstText(mUserInfoObj.optString("xm"));
            information.setSecondText(String.format(getString(R.string.enrol_inform_book_number),
                                                    mUserInfoObj.optString("lqh")));
            information.setThirdText(String.format(getString(R.string.enrol_inform_specialty),
                                                   mUserInfoObj.optString("zymc")));

            if (mUserInfoObj.has("gktx"))
            {
                information.setPicture(mUserInfoObj.optString("gktx"));
            }

            // xxdm "3" reads the report time from the z_report_time setting; "2" and any other
            // value use report_time.
            String xxdm = DataLoader.getInstance()
                                    .getUsetInfoKey("xxdm");
            String report_key = "report_time";

            if (xxdm.equalsIgnoreCase("2"))
            {

                // 大学
                report_key = "report_time";
            } else if (xxdm.equalsIgnoreCase("3"))
            {

                // 中专
                report_key = "z_report_time";

            }

            information.setFourthText(String.format(getString(R.string.enrol_inform_time),
                                                    DataLoader.getInstance()
                                                              .getSettingConfigKey(report_key)));
            information.setFifthTextVisibility(View.GONE);

            // With finish true the button gets the finished text, its own text colour and
            // background; otherwise its text is enrol_enroll_next formatted with the next step's
            // name.
            information.setLeftButtonVisibility(nextObj != null ? View.VISIBLE : View.GONE);

            if (nextObj != null && nextObj.optBoolean("finish",
                                                      false))
            {
                information.setLeftButtonText(getString(R.string.enrol_enroll_finish));
                information.setLeftButtonTextColour(Color.parseColor("#45C8C4"));
                information.setLeftButtonBackground(R.drawable.shape_newcomers_transparent_blueline);

            } else if (nextObj != null)
            {

                information.setLeftButtonText(String.format(getString(R.string.enrol_enroll_next),
                                                            nextObj.optString("name")));
            }

        }

        ((LinearLayout) headView.findViewById(R.id.layout_other_step)).removeAllViews();
        ((LinearLayout) headView.findViewById(R.id.layout_live_step)).removeAllViews();

        // 每次重新加载列表时重新标记第一个未完成的环节
        isfirst_handle = true;

        // While mJsonArrLive is null, before any reply has carried "items", the loop is skipped
        // and both step layouts stay empty.
        for (int i = 0; mJsonArrLive != null && i < mJsonArrLive.length(); i++)
        {

            final JSONObject jsonObject = mJsonArrLive.optJSONObject(i);

            // A null entry ends initView at once, so rows after it are not built.
            if (jsonObject == null)
            {
                return;
            }

            View view = LayoutInflater.from(this)
                                      .inflate(R.layout.activity_newcomers_check_in_before_item,
                                               null);

            // The listener captures this item's JSONObject, so each row opens the screen for its
            // own item and id.
            view.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    Intent intent = null;

                    // DefineHandler maps the code string to a type; a type with no case here
                    // leaves intent null and the tap does nothing.
                    switch (DefineHandler.getNewcomersType(jsonObject.optString("code")))
                    {

                        case Type_ZDY_012:

                            // 校园网业务开通

                            intent = new Intent(NewcomersCheckInBeforeActivity.this,
                                                NewcomersSchoolNetOpenActivity.class);

                            intent.putExtra("id",
                                            jsonObject.optString("id"));

                            break;

                        case Type_ZDY_001:

                            // 信息采集表( 教务处 ) -- 信息显示

                            intent = new Intent(NewcomersCheckInBeforeActivity.this,
                                                NewcomersInformBookActivity.class);

                            // The inform book screen takes a type and title: 8 for ZDY_001 and for
                            // ZDY_008 when xxdm is 3, 6 for ZDY_015 and ZDY_026, 7 for HS_002.
                            intent.putExtra("type",
                                            8);
                            intent.putExtra("title",
                                            getString(R.string.enrol_title1));

                            break;

                        // The target depends on the user's xxdm read as an int: 2 opens the
                        // finance pay screen, 3 the inform book screen, and any other value or
                        // missing user info opens nothing.
                        case Type_ZDY_008:

                            // 学校类型 大学：2 中专：3

                            if (mUserInfoObj != null && mUserInfoObj.optInt("xxdm") == 2)
                            {

                                // 预缴费

                                intent = new Intent(NewcomersCheckInBeforeActivity.this,
                                                    NewcomersFinancePayActivity.class);
                                intent.putExtra("id",
                                                jsonObject.optString("id"));

                            }

                            if (mUserInfoObj != null && mUserInfoObj.optInt("xxdm") == 3)
                            {

                                // 信息采集表( 教务处 )

                                intent = new Intent(NewcomersCheckInBeforeActivity.this,
                                                    NewcomersInformBookActivity.class);

                                intent.putExtra("type",
                                                8);
                                intent.putExtra("title",
                                                getString(R.string.enrol_title1));

                            }

                            break;

                        // Type_ZDY_014 also passes a title, while Type_ZDY_023 opens the same
                        // screen with only the id.
                        case Type_ZDY_014:

                            // 宿舍 -- 入宿

                            intent = new Intent(NewcomersCheckInBeforeActivity.this,
                                                NewcomersDormitoryCheckInActivity.class);

                            intent.putExtra("title",
                                            getString(R.string.enrol_title4));

                            intent.putExtra("id",
                                            jsonObject.optString("id"));

                            break;

                        case Type_ZDY_015:

                            // 学生证办理 (身份识别单) -- 申请

                            intent = new Intent(NewcomersCheckInBeforeActivity.this,
                                                NewcomersInformBookActivity.class);

                            intent.putExtra("type",
                                            6);
                            intent.putExtra("title",
                                            getString(R.string.enrol_title3));

                            break;

                        case Type_ZDY_023:

                            // 宿舍 -- 入宿

                            intent = new Intent(NewcomersCheckInBeforeActivity.this,
                                                NewcomersDormitoryCheckInActivity.class);

                            intent.putExtra("id",
                                            jsonObject.optString("id"));

                            break;

                        case Type_ZDY_025:

                            /*
                             * 宽带包年充值（校园网专用）
                             */

                            intent = new Intent(NewcomersCheckInBeforeActivity.this,
                                                NewcomersSchoolNetOpenActivity.class);

                            intent.putExtra("id",
                                            jsonObject.optString("id"));

                            break;

                        case Type_ZDY_026:

                            // 学生证办理 (身份识别单) -- 申请

                            intent = new Intent(NewcomersCheckInBeforeActivity.this,
                                                NewcomersInformBookActivity.class);

                            intent.putExtra("type",
                                            6);
                            intent.putExtra("title",
                                            getString(R.string.enrol_title3));

                            break;

                        // GD_002 and GD_004 open the same register screen, each with the item's
                        // id.
                        case Type_GD_002:

                            // 报到注册(宿舍)

                            intent = new Intent(NewcomersCheckInBeforeActivity.this,
                                                NewcomersCollegeRegisterForDormitoryActivity.class);

                            intent.putExtra("id",
                                            jsonObject.optString("id"));

                            break;

                        case Type_GD_003:

                            // 预缴费

                            intent = new Intent(NewcomersCheckInBeforeActivity.this,
                                                NewcomersFinancePayActivity.class);

                            intent.putExtra("id",
                                            jsonObject.optString("id"));

                            break;

                        case Type_GD_004:

                            // 报到注册(宿舍)

                            intent = new Intent(NewcomersCheckInBeforeActivity.this,
                                                NewcomersCollegeRegisterForDormitoryActivity.class);

                            intent.putExtra("id",
                                            jsonObject.optString("id"));

                            break;

                        case Type_HS_001:

                            // 新生信息报送

                            intent = new Intent(NewcomersCheckInBeforeActivity.this,
                                                NewcomersInformationReportActivity.class);

                            intent.putExtra("id",
                                            jsonObject.optString("id"));

                            break;

                        case Type_HS_002:

                            // 餐卡办理 (身份识别) -- 申请

                            intent = new Intent(NewcomersCheckInBeforeActivity.this,
                                                NewcomersInformBookActivity.class);

                            intent.putExtra("type",
                                            7);
                            intent.putExtra("title",
                                            getString(R.string.enrol_title2));

                            break;

                        case Type_HS_003:

                            // 餐卡办理

                            intent = new Intent(NewcomersCheckInBeforeActivity.this,
                                                NewcomersMealCardActivity.class);

                            intent.putExtra("id",
                                            jsonObject.optString("id"));

                            break;

                        default:
                            break;
                    }

                    if (intent != null)
                    {
                        // Started for a result so onActivityResult can reload the steps once the
                        // step screen reports RESULT_OK.
                        startActivityForResult(intent,
                                               12010);
                    }
                }
            });

            // Only the first item whose completeStatus reads as 0 gets the arrow; for statuses 1,
            // 0, 0 the arrow shows on the second row only. optInt returns 0 for a missing key, so
            // an item without completeStatus counts as unfinished here.
            if (isfirst_handle && jsonObject.optInt("completeStatus") == 0)
            {
                view.findViewById(R.id.left_jiantou).setVisibility(View.VISIBLE);
                isfirst_handle = false;
            } else
            {
                view.findViewById(R.id.left_jiantou).setVisibility(View.GONE);
            }

            // The icon comes from the raw code string, not the DefineHandler type; an unknown code
            // keeps the layout's default icon, and ZDY_008 again depends on xxdm being 2 or 3.
            switch (jsonObject.optString("code"))
            {

                case "ZDY_012":

                    view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_wangluo);

                    break;

                case "ZDY_001":

                    view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_jiaowuchu);

                    break;

                case "ZDY_008":

                    // 学校类型 大学：2 中专：3

                    if (mUserInfoObj != null && mUserInfoObj.optInt("xxdm") == 2)
                    {
                        view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_jiaofei_newcomers);
                    }

                    if (mUserInfoObj != null && mUserInfoObj.optInt("xxdm") == 3)
                    {
                        view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_jiaowuchu);
                    }

                    break;

                case "ZDY_014":

                    view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_sushe);

                    break;

                case "ZDY_015":

                    view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_wangluo);

                    break;

                case "ZDY_023":

                    view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_sushe);

                    break;

                case "ZDY_025":

                    view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_wangluo);

                    break;

                case "ZDY_026":

                    view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_wangluo);

                    break;

                case "GD_002":

                    view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_sushe);

                    break;

                case "GD_003":

                    view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_jiaofei_newcomers);

                    break;

                case "GD_004":

                    view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_sushe);

                    break;

                case "HS_001":

                    view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_xinxi);

                    break;

                case "HS_002":

                    view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_fanka);

                    break;

                case "HS_003":

                    view.findViewById(R.id.image_icon).setBackgroundResource(R.drawable.icon_fanka);

                    break;

                default:
                    break;
            }

            // transactType 1 rows go to layout_live_step and 2 rows to layout_other_step, each
            // keeping item order; any other value, including a missing key read as 0, builds the
            // row but never adds it, even if it already took the arrow.
            switch (jsonObject.optInt("transactType"))
            {

                case 1:

                    if (jsonObject.has("name"))
                    {
                        ((TextView) view.findViewById(R.id.tv_title)).setText(jsonObject.optString("name"));
                    }

                    // A completeStatus other than 0 or 1 leaves the status text and colour as the
                    // layout defines them.
                    switch (jsonObject.optInt("completeStatus"))
                    {
                        case 0:

                            ((TextView) view.findViewById(R.id.item_stutas))
                                    .setText(R.string.enrol_complete_status_no_finish);
                            ((TextView) view.findViewById(R.id.item_stutas)).setTextColor(Color.parseColor("#bababa"));

                            break;
                        case 1:

                            ((TextView) view.findViewById(R.id.item_stutas))
                                    .setText(R.string.enrol_complete_status_finish);
                            ((TextView) view.findViewById(R.id.item_stutas)).setTextColor(Color.parseColor("#2cc0bb"));

                            break;
                        default:
                            break;
                    }

                    ((LinearLayout) headView.findViewById(R.id.layout_live_step)).addView(view);

                    break;

                case 2:

                    if (jsonObject.has("name"))
                    {
                        ((TextView) view.findViewById(R.id.tv_title)).setText(jsonObject.optString("name"));
                    }

                    switch (jsonObject.optInt("completeStatus"))
                    {
                        case 0:

                            ((TextView) view.findViewById(R.id.item_stutas))
                                    .setText(R.string.enrol_complete_status_no_finish);
                            ((TextView) view.findViewById(R.id.item_stutas)).setTextColor(Color.parseColor("#bababa"));

                            break;
                        case 1:

                            ((TextView) view.findViewById(R.id.item_stutas))
                                    .setText(R.string.enrol_complete_status_finish);
                            ((TextView) view.findViewById(R.id.item_stutas)).setTextColor(Color.parseColor("#2cc0bb"));

                            break;
                        default:
                            break;
                    }

                    ((LinearLayout) headView.findViewById(R.id.layout_other_step)).addView(view);

                    break;

                default:
                    break;
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data)
    {
        super.onActivityResult(requestCode,
                               resultCode,
                               data);

        // Any child that returns RESULT_OK starts a refresh; the request code is not checked.
        if (resultCode == RESULT_OK)
        {
            pullToRefreshListView.startRefresh();
        }

    }

    @Override
    public void taskFinished(TaskType taskType,
                             Object object,
                             boolean isLoadBackUp)
    {

        super.taskFinished(taskType,
                           object,
                           isLoadBackUp);

        // A null result still rebuilds the header from the data already held, shows it and ends
        // the refresh state.
        if (object == null)
        {
            initView();
            headView.findViewById(R.id.all_view).setVisibility(View.VISIBLE);
            pullToRefreshListView.complete();
            return;
        }

        // An Error is shown as a toast, then the header is rebuilt from the previous data; other
        // non-JSON results fall through to the switch, where initView runs with the old fields.
        if (object instanceof Error)
        {
            Toast.makeText(this,
                           ((Error) object).getMessage(),
                           Toast.LENGTH_SHORT)
                 .show();
            initView();
            headView.findViewById(R.id.all_view).setVisibility(View.VISIBLE);
            pullToRefreshListView.complete();
            return;
        } else
        {

            switch (taskType)
            {
                case TaskOrMethod_NewcomersEnrollist:

                    // Each key is copied only when present, so a reply without "items" or
                    // "nextTache" keeps the previous value rather than clearing it.
                    if (object instanceof JSONObject)
                    {
                        if (((JSONObject) object).has("items"))
                        {
                            mJsonArrLive = ((JSONObject) object).optJSONArray("items");
                        }
                    }

                    if (object instanceof JSONObject)
                    {
                        if (((JSONObject) object).has("nextTache"))
                        {
                            nextObj = ((JSONObject) object).optJSONObject("nextTache");
                        }
                    }

                    // Runs after both fields are updated, because the left button and the rows
                    // read them.
                    initView();

                    initData();

                    headView.findViewById(R.id.all_view).setVisibility(View.VISIBLE);

                    pullToRefreshListView.complete();

                    break;

                // Other task types reach this branch and get no complete() call here.
                default:

                    break;
            }
        }

    }

    private void initData()
    {

    }

}
