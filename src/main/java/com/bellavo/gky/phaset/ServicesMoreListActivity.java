/*
 * Hosts a single FragmentServices in more-services mode inside this screen's content group. The
 * title depends only on whether the intent carries a "title" extra, and an optional "hotType"
 * extra is handed to the fragment before it is attached. Releasing the back key closes the whole
 * activity at once.
 */
package com.bellavo.gky.phaset;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

public class ServicesMoreListActivity extends BaseActivity {

    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;
    Fragment mCurrentFragment;
    FragmentServices mFragment;
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newpahse_services_more);

        if (getIntent() != null && getIntent().hasExtra("title")) {
            setTitleText(R.string.unlinkage_homeservice_all);
        } else {
            setTitleText(R.string.column_hall_services_more);
        }

        if (getIntent() != null && getIntent().hasExtra("hotType")) {
            mType = getIntent().getStringExtra("hotType");
        }

        mFragmentManager = getSupportFragmentManager();
        mFragment = new FragmentServices();
        // The type is passed only when present and non-empty, and before the transaction, so the
        // fragment has it when it starts.
        if (!Utils.isTextEmpty(mType)) {
            mFragment.addType(mType);
        }
        mFragment.setIsMoreService(true);
        mFragmentTransaction = mFragmentManager.beginTransaction();//开启一个事务
        mFragmentTransaction.replace(R.id.group_content, mFragment);
        mFragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss lets the commit go ahead even if the activity state has already
        // been saved.
        mFragmentTransaction.commitAllowingStateLoss();


    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acting on key-up and finishing skips popping the back-stack entry added above, which
        // would otherwise leave an empty content group.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
