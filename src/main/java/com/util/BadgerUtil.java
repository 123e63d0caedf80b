/*
 * Sends the broadcast that launchers read to show an unread count on this app's launcher icon.
 */
package com.util;

import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标上的未读数角标
 */
public class BadgerUtil {

    /**
     * 通过支持角标的桌面通用的广播设置角标数，0 为清除
     */
    public static void addBadger(Context context, int count) {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The broadcast needs the launcher activity's class name, so nothing is sent when the
        // package has no launcher intent or component.
        if (launcher == null || launcher.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
