// Stand-in for the Umeng push SDK (not served by any registry): base handler for incoming push messages.
// No push service exists, so these methods are never called by the stand-in itself.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage message) {
    }

    /** No default notification style is provided; null means no notification is shown. */
    public Notification getNotification(Context context, UMessage message) {
        return null;
    }

    /** No large icon is provided. */
    public Bitmap getLargeIcon(Context context, UMessage message) {
        return null;
    }

    /** The app's own icon. */
    public int getSmallIconId(Context context, UMessage message) {
        return context.getApplicationInfo().icon;
    }
}
