package com.bellavo.gky;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.model.SharedPreferenceHandler;
import com.model.http.Task;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import campus.CampusServer;

/** Starts the campus server stand-in in-process and points the app's server setting at it; small UI helpers. */
public final class CampusTestSupport {

    private CampusTestSupport() {
    }

    public static CampusServer startServer(Context context) throws Exception {
        // FileProvider keeps the folders of the first app it served; each test's app has new ones.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        CampusServer server = new CampusServer(0, new File("stubs/campus-server/data")).start();
        context.getSharedPreferences(Task.PREFS_SERVER, Context.MODE_PRIVATE).edit()
                .putString(Task.KEY_SERVER_URL, server.getUrl()).commit();
        return server;
    }

    /** Stores a login as DataLoader does after user/login: the user info with its id and token. */
    public static void storeLogin(Context context, String userInfoJson) throws Exception {
        org.json.JSONObject user = new org.json.JSONObject(userInfoJson);
        SharedPreferenceHandler.saveUserInfo(context, userInfoJson);
        SharedPreferenceHandler.saveXPSUserId(context, user.optString("id"));
        SharedPreferenceHandler.saveXPSToken(context, user.optString("token"));
    }

    /** Runs the main looper (and its clock) until condition holds; background requests run for real. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Waits until the stand-in has answered a request to path and the answer has been handled. */
    public static CampusServer.Request waitForRequest(CampusServer server, String path) throws InterruptedException {
        waitFor(() -> server.lastRequest(path) != null);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return server.lastRequest(path);
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The visible texts under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first visible view under root whose text is text, or null. */
    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
