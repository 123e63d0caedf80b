package com.bellavo.gky.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.bellavo.gky.CampusTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Reaching and driving the store's screens in the store tests. */
final class StoreScreens {

    static final String USER = "{\"id\":\"20210101\",\"token\":\"c1f5a2e87b3d4f0e9a6b2c7d8e9f0a1b\",\"xm\":\"李明\"}";

    private StoreScreens() {
    }

    /** Starts the screen the app started last, with the intent the app built. */
    static <T extends Activity> T next(Class<T> screen) {
        Intent intent = CampusTestSupport.nextStarted();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    static String texts(Activity activity) {
        return String.join("|", CampusTestSupport.texts(activity));
    }

    static String texts(View view) {
        return String.join("|", CampusTestSupport.texts(view));
    }

    /** Clicks the visible view showing text as a user would: the nearest clickable view around it, or its list row. */
    static void click(View root, String text) {
        View view = CampusTestSupport.findText(root, text);
        assertNotNull("no view with text " + text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (!view.hasOnClickListeners() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle();
    }

    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** Taps the row of an adapter view (grid or list) showing text. */
    static void tapRow(AdapterView<?> list, String text) {
        layout(list, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (CampusTestSupport.findText(row, text) != null) {
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The popup shown last, laid out (Robolectric does not lay out popup windows). */
    static View popup() {
        idle();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", window);
        layout(window.getContentView(), 1200);
        return window.getContentView();
    }

    static boolean popupShowing() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window != null && window.isShowing();
    }

    /** Taps the row of a RecyclerView showing text with a real touch (down, up). */
    static void touchRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (CampusTestSupport.findText(row, text) != null) {
                float x = row.getLeft() + row.getWidth() / 2f;
                float y = row.getTop() + row.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void layout(View view, int height) {
        idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, height);
    }

    /** How many requests the stand-in has had for path. */
    static int count(campus.CampusServer server, String path) {
        int n = 0;
        for (campus.CampusServer.Request request : server.requests()) {
            n += request.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    /** Waits until the stand-in has answered one more request to path than before, and the answer has been handled. */
    static campus.CampusServer.Request awaitNext(campus.CampusServer server, String path, int before) throws InterruptedException {
        CampusTestSupport.waitFor(() -> count(server, path) > before);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            idle();
        }
        return server.lastRequest(path);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
