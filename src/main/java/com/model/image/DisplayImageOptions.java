/*
 * Holds two mutable image display settings: a circle flag that starts false and a placeholder
 * drawable id that starts as ico_logo_quadratus. The constructor ignores its Context.
 */
package com.model.image;

import android.content.Context;

import com.bellavo.gky.R;

public final class DisplayImageOptions {
    private boolean isCircle;
    private int placeholderImageResourcesId = R.drawable.ico_logo_quadratus;

    public DisplayImageOptions(Context context) {
    }

    public void setCircle(boolean isCircle) {
        this.isCircle = isCircle;
    }

    public boolean isCircle() {
        return this.isCircle;
    }

    public void setPlaceholderImageResourcesId(int placeholderImageResourcesId) {
        this.placeholderImageResourcesId = placeholderImageResourcesId;
    }

    public int getPlaceholderImageResourcesId() {
        return this.placeholderImageResourcesId;
    }
}
