// Stand-in for the Umeng push SDK (not served by any registry): there is no push service, so registration
// always reports failure through the caller's callback and no messages are ever delivered.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {
    private static PushAgent sInstance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void onAppStart() {
    }

    /** Reports on the main thread, through onFailure, that no push service is available. */
    public void register(final IUmengRegisterCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("-1", "No push service is available in this build");
            }
        });
    }

    /** Accepted but never used: no messages arrive. */
    public void setMessageHandler(UmengMessageHandler handler) {
    }

    /** Accepted but never used: no notifications are shown, so none are clicked. */
    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
    }
}
