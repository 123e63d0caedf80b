/*
 * Hosts an OnlineConsultChatFragment as the only content of this screen, handing it the intent's
 * "type" and "resourceId" extras before placing it in layout_content. Releasing the back key
 * finishes the whole activity.
 */
package com.bellavo.gky;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

public class SingleOnLineConsultChatActivity extends BaseActivity {

    OnlineConsultChatFragment mFragment;

    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_onlineconsultchat);
        setTitleText(R.string.online_consult_title);

        mFragment = new OnlineConsultChatFragment();
        String consultChatType = getIntent().getStringExtra("type");
        String resourceId = getIntent().getStringExtra("resourceId");
        mFragment.setConsultChatType(consultChatType);
        mFragment.setResourceId(resourceId);

        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.layout_content, mFragment);
        mFragmentTransaction.addToBackStack(null);
        // The transaction still commits if the state was already saved, instead of throwing.
        mFragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is acted on at ACTION_UP only, so the back stack entry added above is never popped;
        // the activity closes directly.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            this.finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
