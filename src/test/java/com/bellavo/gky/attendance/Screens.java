package com.bellavo.gky.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellavo.gky.CampusTestSupport;
import com.model.EventManager;
import com.model.http.DataLoader;
import com.priledor.photoalbum.Bimp;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import campus.CampusServer;

/** Reaching and driving screens in the timetable/attendance and repair tests. */
public final class Screens {

    private Screens() {
    }

    /**
     * The stand-in with this user logged in, as in a fresh start of the app: no screen of an earlier
     * test still listening for events, no pictures chosen.
     */
    public static CampusServer server(String user) throws Exception {
        java.lang.reflect.Field events = EventManager.class.getDeclaredField("mInstance");
        events.setAccessible(true);
        events.set(null, null);
        Bimp.drr.clear();
        Bimp.bmp.clear();
        Bimp.base64Arr.clear();
        CampusServer server = CampusTestSupport.startServer(RuntimeEnvironment.getApplication());
        CampusTestSupport.storeLogin(RuntimeEnvironment.getApplication(), user);
        return server;
    }

    /** How many requests the stand-in had for path. */
    public static long count(CampusServer server, String path) {
        return server.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    /** Opens the tile with this native code in the stand-in's homepage or hall data, as a tap on it does. */
    public static <T extends Activity> T route(String nativeCode, Class<T> screen) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("stubs/campus-server/data/homepage/gethomelist.json")), "UTF-8")
                + new String(Files.readAllBytes(Paths.get("stubs/campus-server/data/campus/getHomePage.json")), "UTF-8");
        Matcher tile = Pattern.compile("\\{[^{}]*\"nativeCode\":\\s*\"" + nativeCode + "\"[^{}]*}").matcher(data);
        assertTrue("no tile " + nativeCode, tile.find());
        DataLoader.getInstance().openNativeOrThirdWeb(RuntimeEnvironment.getApplication(), new JSONObject(tile.group()), false);
        return next(screen);
    }

    /** Starts the screen the app started last, with the intent the app built. */
    public static <T extends Activity> T next(Class<T> screen) {
        Intent intent = CampusTestSupport.nextStarted();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static String texts(View view) {
        return String.join("|", CampusTestSupport.texts(view));
    }

    /** Asserts that the screen (an Activity or a View) shows each text. */
    public static void shows(Object screen, String... texts) {
        String all = screen instanceof Activity ? texts((Activity) screen) : texts((View) screen);
        for (String text : texts) {
            assertTrue(all, all.contains(text));
        }
    }

    /** Asserts the parameters a request sent: name, value, name, value... */
    public static CampusServer.Request sent(CampusServer.Request request, String... params) {
        for (int i = 0; i < params.length; i += 2) {
            assertEquals(params[i], params[i + 1], request.params.get(params[i]));
        }
        return request;
    }

    /** Taps the visible text (the nearest view around it that handles clicks). */
    public static void click(View root, String text) {
        View view = CampusTestSupport.findText(root, text);
        assertNotNull("no view with text " + text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    public static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    public static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The list row showing text (laid out again, taller, when it is not among the rows shown). */
    public static View row(ListView list, String text) {
        idle();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (CampusTestSupport.findText(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 4000);
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the row showing text: the row's own click listener, else the list's. */
    public static void clickRow(ListView list, String text) {
        View row = row(list, text);
        int position = list.getPositionForView(row);
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        idle();
    }

    public static ListView listShowing(Activity activity, String text) {
        View view = CampusTestSupport.findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view with text " + text, view);
        while (!(view instanceof ListView)) {
            view = (View) view.getParent();
        }
        return (ListView) view;
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static View dialogView() {
        return dialog().getWindow().getDecorView();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void type(View view, String text) {
        ((TextView) view).setText(text);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
