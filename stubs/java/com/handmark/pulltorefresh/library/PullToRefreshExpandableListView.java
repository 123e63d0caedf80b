// Stand-in for the Android-PullToRefresh library (not served by any registry): pull-to-refresh around a
// real ExpandableListView, available through getRefreshableView().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    /** Used when the view is inflated from a layout. */
    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs, new ExpandableListView(context));
    }
}
