/*
 * Builds the home screen as a bottom tab bar that swaps one content fragment per tab. onCreate
 * checks a shop flag in shared preferences to choose between two name and icon arrays and a four-
 * or five-fragment set. initTabBar then reads a stored settings JSON to decide whether tab icons
 * come from remote image URLs, and wires the tab adapter and selection listener. Tapping the last
 * tab while logged out opens the login screen with request code 10023, and onActivityResult
 * reselects either the previous tab or the last tab depending on the outcome. A handler registered
 * with the message manager returns to the first tab on message 6, and the back key asks for
 * confirmation before the process exits.
 */
package com.bellavo.gky.phaset_unlinkage;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DefineHandler;
import com.model.NewPhaseMessageManager;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskListener;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.CreatESchoolApp;
import com.bellavo.gky.LoginGKYActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.phaset.FragmentHall;
import com.bellavo.gky.phaset.FragmentPersonPage;
import com.util.TabBarView;
import com.bellavo.gky.store.mall.view.FragmentNewLife;
import com.bellavo.gky.view.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnLinkageHomepageActivity extends BaseActivity implements TaskListener {

    TabBarView mTabBarView;

    /**
     * Built-in tab labels. When custom icons are off, their length sets the tab count and the
     * index of the last, login-gated tab.
     */
    String[]        mTabNames;

    /**
     * Unselected icons, indexed by tab position in parallel with mTabNames; mTabResSelected holds
     * the selected icons in the same order.
     */
    TypedArray mTabRes;
    TypedArray mTabResSelected;

    protected FragmentManager mFragmentManager;

    protected FragmentTransaction mFragmentTransaction;

    protected Fragment mCurrentFragment;

    /**
     * One fragment per tab, indexed directly by tab position. Both layouts put FragmentHall at
     * index 1 and FragmentPersonPage last, and the selection listener and click forwarders rely on
     * those indexes.
     */
    protected Fragment[] mFragment;

    /**
     * Set only when a fragment switch is committed, whether immediately or after the login delay.
     */
    int mCurrentTab = 0;

    /**
     * Tab last reached by a tap that did not redirect to login. It restores the selection when
     * login is cancelled, and it suppresses the click report when the same tab is tapped again.
     */
    int mLastTab = 0;

    protected static final int DIALOG_CUSTOM       = 1001;

    /**
     * Tab positions whose first switch was added to the back stack, so each position pushes at
     * most one back-stack entry.
     */
    private ArrayList<Integer> mIdList = new ArrayList<Integer>();
    // 新阶段消息管理

    Handler mHandler;

    private FrameLayout mTobBarLayout;
    JSONObject obj;
    /**
     * True only when config.bottom_image is "1" and a bottomImage array exists. In that case
     * iconJSONArr, not mTabNames, decides the tab count and images.
     */
    boolean isCustomMade = false;
    // 自定义底部栏图标
    JSONArray iconJSONArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 首页不在流程页的集合中，找回密码、注册结束时不被关闭
        ((CreatESchoolApp) getApplication()).removeActivity(this);
        // The translucent-status flag exists from KitKat on, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        // The base navigation bar is hidden; this layout supplies its own top bar in group_topbar,
        // which the tab listener shows or hides.
        getNavibar().setVisibility(View.GONE);
        // 创建状态栏的管理实例
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // 激活状态栏设置
        tintManager.setStatusBarTintEnabled(true);
        // 激活导航栏设置
        tintManager.setNavigationBarTintEnabled(true);
        // 设置状态栏颜色
        tintManager.setTintColor(getResources().getColor(R.color.main_theme_color));
        setContentView(R.layout.activity_newphase_homepage);
        mTobBarLayout = (FrameLayout) findViewById(R.id.group_topbar);
        // Runs before the shop flag is read below and before any tab is built, so a failed-login
        // prompt appears on top of the fresh home screen.
        initLoginStatu();
        // initTabBar ends by selecting the first tab, which can replace the content fragment, so
        // the manager and the fragment array must exist before it runs.
        mFragmentManager = getSupportFragmentManager();
        // 动态加载底部栏
        if (SharedPreferenceHandler.getIsOpenShop(mContext))
        {
            // 开启了商城功能
            mTabNames = getResources().getStringArray(R.array.channel_name_unlinkage_shop);
            mTabRes = getResources().obtainTypedArray(R.array.channel_icon_n_unlinkage_shop);
            mTabResSelected = getResources().obtainTypedArray(R.array.channel_icon_p_unlinkage_shop);
            // With the shop on there are five tabs, and the shop fragment at index 2 pushes
            // schoolmates to index 3. The fragment count must match the chosen name array, because
            // tab positions index this array directly.
            mFragment = new Fragment[5];
            mFragment[0] = new FragmentHomepage();
            mFragment[1] = new FragmentHall();
            mFragment[2] = new FragmentNewLife();
            mFragment[3] = new FragmentSchoolmate();
            mFragment[4] = new FragmentPersonPage();
        }
        else
        {
            mTabNames = getResources().getStringArray(R.array.channel_name_unlinkage);
            mTabRes = getResources().obtainTypedArray(R.array.channel_icon_n_unlinkage);
            mTabResSelected = getResources().obtainTypedArray(R.array.channel_icon_p_unlinkage);
            // Without the shop there are four tabs, and schoolmates move to index 2.
            mFragment = new Fragment[4];
            mFragment[0] = new FragmentHomepage();
            mFragment[1] = new FragmentHall();
            mFragment[2] = new FragmentSchoolmate();
            mFragment[3] = new FragmentPersonPage();
        }
        initTabBar();
        initNewPhaseMessageManager();
    }

    /**
     * Sets or clears only the translucent-status bit and leaves the other window flags untouched.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Decides between built-in and remote icons, installs the adapter that draws each tab, and
     * installs the listener that switches fragments, reports tab taps and gates the last tab
     * behind login.
     */
    protected void initTabBar() {
        try {
            String setting = SharedPreferenceHandler.getSetting(this);
            // If the stored setting cannot be parsed, the exception is swallowed, obj stays null,
            // and the built-in tabs are used.
            obj = new JSONObject(setting);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != obj && obj.has("config")) {
            JSONObject cfgObjs = obj.optJSONObject("config");
            if (cfgObjs != null) {
                // Custom icons are used only when config.bottom_image is the string "1" and the
                // setting carries a bottomImage array; an unreadable setting or missing config keeps
                // the built-in names and icons.
                if (cfgObjs.optString("bottom_image").equals("1")) {
                    if (null != obj && obj.has("bottomImage")) {
                        iconJSONArr = obj.optJSONArray("bottomImage");
                    }
                    // The flag is set from the array itself, so bottom_image "1" with no
                    // bottomImage entry still falls back to the built-in tabs.
                    isCustomMade = null != iconJSONArr;
                } else {
                    isCustomMade = false;
                }
            }
        }
        mTabBarView = (TabBarView) findViewById(R.id.view_channel_tabbar);
        mTabBarView.setVisibility(View.VISIBLE);
        // Selected and unselected tabs share the channel_item layout. In custom mode the text
        // block is hidden and the tab's image URL is loaded: imageTwo when selected, imageOne when
        // not.
        mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {

                @Override
                public View getSeletedView(int position, View convertView) {
                    if (null == convertView) {
                        convertView = ViewGroup.inflate(UnLinkageHomepageActivity.this, R.layout.channel_item, null);
                    }

                    if (isCustomMade) {
                        convertView.findViewById(R.id.layout_tab).setVisibility(View.GONE);
                        convertView.findViewById(R.id.layout_tab_notext).setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(iconJSONArr.optJSONObject(position).optString("imageTwo"),
                                (ImageView)convertView.findViewById(R.id.view_tab_notext),
                                ImageLoaderConfigs.displayImageOptions);
                    } else {
                        convertView.findViewById(R.id.view_tab).setBackgroundDrawable(
                                mTabResSelected.getDrawable(position));
                        ((TextView)convertView.findViewById(R.id.textview_tab)).setText(mTabNames[position]);
                    }
                    ((TextView)convertView.findViewById(R.id.textview_tab)).setTextColor(Color.parseColor("#ff6f43"));
                    // 默认隐藏未读消息小图标
                    convertView.findViewById(R.id.icon_unread).setVisibility(View.GONE);
                    // 最后一项是用户中心
                    if (position == getCount() - 1) {
                        // The unread badge goes on the last tab only, and only when the combined
                        // unread count is non-zero and the user is logged in; every other tab
                        // keeps the badge hidden.
                        int count = DefineHandler.getAllUnreadCount(UnLinkageHomepageActivity.this);
                        if (count != 0 && DataLoader.getInstance().isLogin()) {
                            convertView.findViewById(R.id.icon_unread).setVisibility(View.VISIBLE);
                        }
                    }
                    return convertView;
                }

                @Override
                public View getNOSeletedView(int position, View convertView) {
                    if (null == convertView) {
                        convertView = ViewGroup.inflate(UnLinkageHomepageActivity.this, R.layout.channel_item, null);
                    }
                    if (isCustomMade) {
                        convertView.findViewById(R.id.layout_tab).setVisibility(View.GONE);
                        convertView.findViewById(R.id.layout_tab_notext).setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(iconJSONArr.optJSONObject(position).optString("imageOne"),
                                (ImageView)convertView.findViewById(R.id.view_tab_notext),
                                ImageLoaderConfigs.displayImageOptions);
                    } else {
                        convertView.findViewById(R.id.view_tab)
                                .setBackgroundDrawable(mTabRes.getDrawable(position));
                        ((TextView)convertView.findViewById(R.id.textview_tab)).setText(mTabNames[position]);
                    }
                    ((TextView)convertView.findViewById(R.id.textview_tab)).setTextColor(Color.parseColor("#868686"));
                    // 默认隐藏未读消息小图标
                    convertView.findViewById(R.id.icon_unread).setVisibility(View.GONE);
                    // 最后一项是用户中心
                    if (position == getCount() - 1) {
                        int count = DefineHandler.getAllUnreadCount(UnLinkageHomepageActivity.this);
                        if (count != 0 && DataLoader.getInstance().isLogin()) {
                            convertView.findViewById(R.id.icon_unread).setVisibility(View.VISIBLE);
                        }
                    }
                    return convertView;
                }

                @Override
                public int getCount() {
                    // With custom icons, a bottomImage array of 5 entries gives 5 tabs whatever
                    // the length of mTabNames.
                    return isCustomMade ? iconJSONArr.length() : mTabNames.length;
                }
            });
        mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {

                @Override
                public void onItemSelected(int position, boolean isFromSelect) {
                    boolean hasLogin = false;
                    // 第一项，第二项显示标题栏
                    if (position == 0 || position == 1) {
                        // Only the first two tabs show the top bar.
                        mTobBarLayout.setVisibility(View.VISIBLE);
                    } else {
                        mTobBarLayout.setVisibility(View.GONE);
                    }
                    //点击线下活动选项时，自动刷新
                    if(position == 1 && !((FragmentHall)mFragment[1]).mUnLinkageFragmentFlag){
                        ((FragmentHall) mFragment[1]).unLinkageFragmentAutoRefresh();
                        ((FragmentHall)mFragment[1]).mUnLinkageFragmentFlag = true;
                    }

                    // On tab 1 the campus title replaces the logo; every other tab shows the logo.
                    if (position == 1) {
                        findViewById(R.id.campus_title).setVisibility(View.VISIBLE);
                        findViewById(R.id.view_logo).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.campus_title).setVisibility(View.GONE);
                        findViewById(R.id.view_logo).setVisibility(View.VISIBLE);
                    }
                    // When isFromSelect is true, only the header views change: there is no login
                    // check, no click report and no fragment swap.
                    if (isFromSelect) {
                        return;
                    }

                    // 跳转登录时延迟0.5秒再切换Tab
                    // 检查是否登录，若未登录则跳至登录页面，若登录则进行下一步
                    if (isCustomMade) {
                        // Last tab while logged out: the login screen opens with request 10023.
                        // mLastTab is left unchanged so that a cancelled login can restore the
                        // earlier tab, and the fragment switch still happens below after a delay.
                        if (position == iconJSONArr.length() - 1 && !(DataLoader.getInstance().isLogin())) {
                            // 未登录
                            gotoLoginForResult(10023);
                            hasLogin = true;
                        } else {
                            if (mLastTab != position) {
                                HashMap<String, Object> params = new HashMap<String, Object>();
                                // The reported index is 1-based, so tapping position 2 sends index
                                // 3. The report is sent only when the position differs from
                                // mLastTab.
                                params.put("index", position + 1);
                                DataLoader.getInstance().startTaskForResult(
                                        TaskType.TaskOrMethod_AppmenubarColumnOneClick, params, null);
                            }
                            mLastTab = position;
                        }
                    } else {
                        if (position == mTabNames.length - 1 && !(DataLoader.getInstance().isLogin())) {
                            // 未登录
                            gotoLoginForResult(10023);
                            hasLogin = true;
                        } else {
                            if (mLastTab != position) {
                                HashMap<String, Object> params = new HashMap<String, Object>();
                                params.put("index", position + 1);
                                DataLoader.getInstance().startTaskForResult(
                                        TaskType.TaskOrMethod_AppmenubarColumnOneClick, params, null);
                            }
                            mLastTab = position;
                        }
                    }
                    if (hasLogin) {
                        // The 500 ms delay lets the login screen's slide-in animation start before
                        // the content underneath changes.
                        new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mCurrentTab = position;
                                    mCurrentFragment = mFragment[position];
                                    mFragmentTransaction = mFragmentManager.beginTransaction();
                                    mFragmentTransaction.replace(R.id.layout_content, mFragment[position]);
                                    // The first visit to a tab adds a back-stack entry; later
                                    // visits replace the fragment without adding another entry.
                                    if (!mIdList.contains(position)) {
                                        mIdList.add(position);
                                        mFragmentTransaction.addToBackStack(null);
                                    }
                                    // Allowing state loss stops the commit from throwing if the
                                    // activity state was already saved, for example when the
                                    // delayed run fires after the login screen covered this one.
                                    mFragmentTransaction.commitAllowingStateLoss();
                                }
                            }, 500);
                    } else {
                        mCurrentTab = position;
                        mCurrentFragment = mFragment[position];
                        mFragmentTransaction = mFragmentManager.beginTransaction();
                        mFragmentTransaction.replace(R.id.layout_content, mFragment[position]);
                        if (!mIdList.contains(position)) {
                            mIdList.add(position);
                            mFragmentTransaction.addToBackStack(null);
                        }
                        mFragmentTransaction.commitAllowingStateLoss();
                    }
                }
            });
        // Shows the first tab at start-up; the call passes false, so the listener takes its full
        // path.
        mTabBarView.selectItem(0, false);
        mTobBarLayout.setVisibility(View.VISIBLE);
    }

    private void initNewPhaseMessageManager() {
        // Message 6 from the message manager sends the user back to the first tab. Any other
        // message code is ignored.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 6:
                        if (null != mTabBarView) {
                            mTabBarView.selectItem(0, false);
                        }
                        break;
                }
            }
        };
        NewPhaseMessageManager.getInstance().setHandlerListenner(mHandler);
    }

    /**
     * 初始化登录状态，用于处理在状态存储的情况下，用户登录失效的情况
     */
    private void initLoginStatu() {
        // Acts only when the application has flagged a failed login, and clears the flag straight
        // away so the prompt appears once per failure.
        if(!((CreatESchoolApp)getApplication()).isLoginFailed){
            return;
        }else{
            ((CreatESchoolApp)getApplication()).isLoginFailed = false;
        }
        try {
            SharedPreferenceHandler.removeAllSharedPreference(UnLinkageHomepageActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Confirming opens the login screen without a request code, and cancelling does nothing,
        // so the user stays on the home screen with stored preferences already cleared.
        AlertDialog ad = new AlertDialog(this);
        ad.setMessage(getResources().getString(R.string.login_fail));
        ad.setListener(new AlertDialog.onClickListener() {
            @Override
            public void confirmClick(AlertDialog dialog) {
                gotoLogin();
            }

            @Override
            public void cancelClick(AlertDialog dialog) {

            }
        });
        ad.show();
    }

    /**
     * 提醒登录
     */
    protected void gotoLoginForResult(int requestCode) {
        // The result arrives in onActivityResult under the caller's request code; the tab listener
        // uses 10023.
        Intent intent = new Intent(this, LoginGKYActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    /**
     * 跳转到登录界面
     */
    protected void gotoLogin() {
        Intent intent = new Intent(this, LoginGKYActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    // 点击banner栏(org_id)内各图标实现跳转
    public void onUnLinkageTabBarClick(View v){
        // Forwards banner-icon clicks to the home fragment at index 0, which exists in both tab
        // layouts.
        if (mFragment[0] != null) {
            ((FragmentHomepage) mFragment[0]).onUnLinkageTabBarClick(v);
        }
    }

    /**
     * Forwards schoolmate-area clicks to the fragment second from the end of mFragment.
     */
    public void onSchoolMateClick(View v) {
        // 校友圈是倒数第二项(开启商城时为 3，否则为 2)
        if (mFragment[mFragment.length - 2] != null) {
            ((FragmentSchoolmate) mFragment[mFragment.length - 2]).onSchoolMateClick(v);
        }
    }
    
   /**
    * Forwards clicks to the personal-page fragment. The last index comes from whichever source
    * sets the tab count: iconJSONArr in custom mode, mTabNames otherwise.
    */
   public void onPersonPageClick (View v) {
       if (isCustomMade) {
           if (mFragment[iconJSONArr.length() - 1] != null) {
               ((FragmentPersonPage)mFragment[iconJSONArr.length() - 1]).onPersonPageClick(v);
           }
       } else {
           if (mFragment[mTabNames.length -1] != null) {
               ((FragmentPersonPage)mFragment[mTabNames.length -1]).onPersonPageClick(v);
           }
       }
   }

    /**
     * Confirming clears the saved push message, notifies the analytics library that the process is
     * ending, finishes the activity and exits the process; cancelling only dismisses the dialog.
     */
    protected void showExitAlertDialog() {
        AlertDialog mAlertDialog = new AlertDialog(this);
        mAlertDialog.setTitle(getString(R.string.friendly_tip));
        mAlertDialog.setMessage(getString(R.string.confirm_or_not));
        mAlertDialog.setBtnNoVisVisible(true);
        mAlertDialog.setListener(new AlertDialog.onClickListener() {

                @Override
                public void confirmClick(AlertDialog dialog) {
                    try {
                        SharedPreferenceHandler.savePushMsg(UnLinkageHomepageActivity.this, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MobclickAgent.onKillProcess(UnLinkageHomepageActivity.this);
                    finish();
                    System.exit(0);
                }

                @Override
                public void cancelClick(AlertDialog dialog) {
                    dialog.dismiss();
                }

            });
        mAlertDialog.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consuming the back-key release blocks the default back handling, so the activity cannot
        // close without confirmation; other keys and events pass through unchanged.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            showExitAlertDialog();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login did not succeed: the previous tab is reselected. Login succeeded: the last tab is
        // selected again, and the listener now lets it through because the user is logged in.
        if (requestCode == 10023) {
            if (resultCode != RESULT_OK) {
                if (null != mTabBarView) {
                    mTabBarView.selectItem(mLastTab, false);
                }
            } else {
                if (null != mTabBarView) {
                    if (isCustomMade) {
                        mTabBarView.selectItem(iconJSONArr.length() - 1, false);
                    } else {
                        mTabBarView.selectItem(mTabNames.length - 1, false);
                    }
                }
            }
            return;
        }

        // 返回时需要刷新当前生活界面数据
        if (requestCode == 121) {
            // Data is refreshed only when the visible fragment is the shop page and the returning
            // screen reported success.
            if (mCurrentFragment instanceof FragmentNewLife && resultCode == RESULT_OK) {
                ((FragmentNewLife)mCurrentFragment).refreshEasyBuyAndUseMarket();
            }
        }
    }
    // 数据任务响应监听器
    @Override
    public void taskStarted(TaskType taskType) {

    }

    /**
     * The task callbacks are empty; the tab-click report is started with a null listener, and its
     * result is not used here.
     */
    @Override
    public void taskFinished(TaskType taskType, Object result, boolean success) {
    }

    @Override
    public void taskIsCanceled(TaskType taskType) {
    }
}
