package com.bellavo.gky;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.model.http.DataLoader;
import com.model.http.TaskType;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import campus.CampusServer;

/** Small screen helpers shared by the login and personal-centre tests. */
final class LoginPersonScreens {

    private LoginPersonScreens() {
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Loads settings/get the way the start does (DataLoader stores the answer). */
    static void loadSettings(CampusServer server) throws Exception {
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SettingsGet, null, null);
        CampusTestSupport.waitForRequest(server, "settings/get");
    }

    /** Starts the screen an intent the app started names, with that intent's extras. */
    static <T extends Activity> T open(Intent started, Class<T> screen) throws Exception {
        if (started == null || !screen.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", started " + started);
        }
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T open(Class<T> screen) throws Exception {
        return open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen), screen);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks a view and lets the main looper run; returns the toast it showed, or null. */
    static String click(Activity activity, int id) throws Exception {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the visible view showing text; returns the toast it showed, or null. */
    static String tap(Activity activity, String text) throws Exception {
        ShadowToast.reset();
        java.util.List<android.view.View> found = new java.util.ArrayList<>();
        collect(activity.getWindow().getDecorView(), text, found);
        // The last one: a button below a title of the same text
        android.view.View view = found.isEmpty() ? null : found.get(found.size() - 1);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        // A touch on a text that takes no clicks goes to the row around it.
        while (!view.isClickable() && view.getParent() instanceof android.view.View) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void collect(android.view.View root, String text, java.util.List<android.view.View> found) {
        android.view.View view = CampusTestSupport.findText(root, text);
        if (view != null && root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                collect(((android.view.ViewGroup) root).getChildAt(i), text, found);
            }
        } else if (view != null) {
            found.add(view);
        }
    }

    /** Taps the list row that shows text, as a user does. */
    static void clickRow(android.widget.AdapterView<?> list, String text) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            if (CampusTestSupport.findText(row, text) != null) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The message of the alert dialog on screen; presses its positive button. */
    static String confirmDialog() throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }
}
