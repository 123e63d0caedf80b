// Stand-in for the Tencent QQ Connect SDK (not served by any registry): there is no QQ sign-in or sharing,
// so the privacy-consent flag is accepted and ignored.
package com.tencent.tauth;

public class Tencent {

    private Tencent() {
    }

    public static void setIsPermissionGranted(boolean granted) {
    }
}
