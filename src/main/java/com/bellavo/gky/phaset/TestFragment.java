/*
 * Minimal fragment whose main layout is a plain gray FrameLayout.
 */
package com.bellavo.gky.phaset;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

public class TestFragment extends BaseFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, so the layout exists before views are requested.
        mMainLayout = new FrameLayout(mActivity);
        mMainLayout.setBackgroundColor(Color.GRAY);
    }
}
