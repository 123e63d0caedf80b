// Stand-in for the Android-PullToRefresh library (not served by any registry): a vertical layout that
// hosts a scrollable view between a top and a bottom text indicator. Dragging down at the top (or up at
// the bottom, in Mode.BOTH) past a threshold and releasing starts a refresh and calls the listener;
// setRefreshing() starts a pull-down refresh from code; onRefreshComplete() hides the indicator.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which edges can be pulled: the top only, or the top and the bottom. */
    public enum Mode {
        /**
         * Only these two modes exist here; the library's Mode also has DISABLED, PULL_FROM_END and
         * MANUAL_REFRESH_ONLY.
         */
        PULL_FROM_START,
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int FROM_START = 1;
    private static final int FROM_END = -1;

    private final T refreshableView;
    private final Indicator header;
    private final Indicator footer;
    private final int touchSlop;
    private final int triggerHeight;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private boolean dragging;
    private int direction;
    private float lastDownY;

    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        this.refreshableView = refreshableView;
        header = new Indicator(context, "下拉刷新", "松开立即刷新", "正在刷新…");
        footer = new Indicator(context, "上拉加载更多", "松开加载更多", "正在加载…");
        addView(header.view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer.view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        if (mode != null) {
            this.mode = mode;
        }
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** Texts of the top indicator, the bottom one, or both. */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) header.pullLabel = label;
                if (includeEnd) footer.pullLabel = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) header.refreshingLabel = label;
                if (includeEnd) footer.refreshingLabel = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) header.releaseLabel = label;
                if (includeEnd) footer.releaseLabel = label;
            }
        };
    }

    /** Starts a pull-down refresh as if the user had pulled: shows the indicator and calls onPullDownToRefresh. */
    public final void setRefreshing() {
        if (!refreshing) {
            startRefreshing(FROM_START);
        }
    }

    /** Ends the current refresh and hides the indicators. */
    public final void onRefreshComplete() {
        refreshing = false;
        dragging = false;
        header.show(0, null);
        footer.show(0, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastDownY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPulled(ev.getY());
                }
                return dragging;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch (for example an empty list).
                lastDownY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPulled(ev.getY());
                }
                if (dragging) {
                    float distance = (ev.getY() - lastDownY) * direction;
                    int height = (int) Math.max(0, Math.min(distance / 2, triggerHeight * 2));
                    Indicator indicator = direction == FROM_START ? header : footer;
                    indicator.show(height, height >= triggerHeight ? indicator.releaseLabel : indicator.pullLabel);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    Indicator indicator = direction == FROM_START ? header : footer;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && indicator.height() >= triggerHeight) {
                        startRefreshing(direction);
                    } else {
                        indicator.show(0, null);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void startDragIfPulled(float y) {
        float dy = y - lastDownY;
        if (dy > touchSlop && !refreshableView.canScrollVertically(-1)) {
            direction = FROM_START;
        } else if (dy < -touchSlop && mode == Mode.BOTH && !refreshableView.canScrollVertically(1)) {
            direction = FROM_END;
        } else {
            return;
        }
        dragging = true;
        lastDownY = y;
    }

    private void startRefreshing(int from) {
        refreshing = true;
        if (from == FROM_START) {
            footer.show(0, null);
            header.show(triggerHeight, header.refreshingLabel);
            if (listener != null) {
                listener.onPullDownToRefresh(this);
            }
        } else {
            header.show(0, null);
            footer.show(triggerHeight, footer.refreshingLabel);
            if (listener != null) {
                listener.onPullUpToRefresh(this);
            }
        }
    }

    /** A centred text line whose height follows the pull. */
    private static final class Indicator {
        final TextView view;
        CharSequence pullLabel;
        CharSequence releaseLabel;
        CharSequence refreshingLabel;

        Indicator(Context context, CharSequence pull, CharSequence release, CharSequence refreshingText) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.GRAY);
            view.setTextSize(14);
            view.setVisibility(View.GONE);
            pullLabel = pull;
            releaseLabel = release;
            refreshingLabel = refreshingText;
        }

        int height() {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            return params == null ? 0 : params.height;
        }

        void show(int height, CharSequence text) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.height = height;
                view.setLayoutParams(params);
            }
            if (text != null) {
                view.setText(text);
            }
            view.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
