// Stand-in for the anthonycr Grant permissions library (not served by any registry): nothing registers
// pending permission requests with it, so forwarded results have no one to notify.
package com.anthonycr.grant;

public class PermissionsManager {
    private static PermissionsManager sInstance;

    private PermissionsManager() {
    }

    public static synchronized PermissionsManager getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionsManager();
        }
        return sInstance;
    }

    /** Receives results forwarded from Activity.onRequestPermissionsResult; no requests are pending here. */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] grantResults) {
    }
}
