// Stand-in for the Umeng share SDK (not served by any registry): a share thumbnail (resource id or URL).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resourceId) {
    }

    public UMImage(Context context, String url) {
    }
}
