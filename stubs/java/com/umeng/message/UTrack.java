// Stand-in for the Umeng push SDK (not served by any registry): message tracking sends nothing.
package com.umeng.message;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static UTrack sInstance;

    private UTrack() {
    }

    public static synchronized UTrack getInstance() {
        if (sInstance == null) {
            sInstance = new UTrack();
        }
        return sInstance;
    }

    public void trackMsgClick(UMessage message) {
    }
}
