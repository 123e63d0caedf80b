// Stand-in for the Umeng push SDK (not served by any registry): base activity for vendor-channel push
// clicks. No push service exists, so onMessage is never called by the stand-in.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;

public class UmengNotifyClickActivity extends Activity {

    public void onMessage(Intent intent) {
    }
}
