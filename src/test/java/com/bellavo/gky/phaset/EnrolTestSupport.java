package com.bellavo.gky.phaset;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bellavo.gky.CampusTestSupport;
import com.bellavo.gky.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Newcomer and unified-office screen tests: a new student's login and starting the screen the app started. */
public final class EnrolTestSupport {

    public static final String NEW_STUDENT = "{\"id\":\"2024001\",\"token\":\"tk-enrol\",\"xm\":\"李明\",\"lqh\":\"24370102150123\","
            + "\"zymc\":\"计算机应用技术\",\"yxmc\":\"信息工程学院\",\"xxdm\":\"2\",\"isNew\":true,\"gktx\":\"\"}";

    private EnrolTestSupport() {
    }

    /** The stand-in's answer file for path, to vary it with server.put. */
    public static String data(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/campus-server/data/" + path + ".json")), StandardCharsets.UTF_8);
    }

    public static void loginNewStudent() throws Exception {
        CampusTestSupport.storeLogin(RuntimeEnvironment.getApplication(), NEW_STUDENT);
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The step row (a child of one of the step lists) that shows name. */
    public static View stepRow(Activity activity, String name) {
        View view = CampusTestSupport.findText(activity.getWindow().getDecorView(), name);
        while (view.getParent() instanceof View && ((View) view.getParent()).getId() != R.id.layout_live_step
                && ((View) view.getParent()).getId() != R.id.layout_other_step) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Presses the positive button of the dialog shown last and lets its click run. */
    public static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the app started last (earlier ones are dropped). */
    public static Intent lastStarted() {
        Intent last = null;
        for (Intent next = CampusTestSupport.nextStarted(); next != null; next = CampusTestSupport.nextStarted()) {
            last = next;
        }
        assertNotNull("no activity started", last);
        return last;
    }

    /** Starts the activity the app started last, as Android would, and returns it. */
    public static Activity startLast() throws Exception {
        Intent intent = lastStarted();
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }
}
