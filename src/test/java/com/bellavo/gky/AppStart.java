/*
 * Walks through the app from its launcher activity under Robolectric against the in-process campus
 * server and prints what each screen shows. It resolves the manifest's launcher activity, builds
 * it, and polls the main looper until the app starts another activity. It then opens that next
 * activity, up to 20 screens. For each screen it prints the activity class and its visible texts,
 * and for a newly shown dialog, the dialog's texts.
 */
package com.bellavo.gky;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import campus.CampusServer;

/**
 * The start (README): runs the app in Robolectric against the campus server stand-in, starting
 * the launcher activity that the manifest names and following the activities it starts; prints
 * each screen's class and its visible texts. Not part of the test run: `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Starts the server and stores its URL as the app's server setting, so every request goes
        // to it.
        CampusServer server = CampusTestSupport.startServer(RuntimeEnvironment.getApplication());
        System.out.println("campus server stand-in: " + server.getUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity that answers the launcher intent in this package.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Intent intent = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Dialog shownDialog = null;
        // Stops when a screen starts nothing more or after 20 screens, so a loop between
        // activities cannot run forever.
        for (int screens = 0; intent != null && screens < 20; screens++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Cleared so the polling loop below waits for the intent this screen starts.
            intent = null;
            for (int step = 0; step < 100 && intent == null; step++) {
                // A real sleep gives background requests time to finish, while idleFor advances
                // the looper's clock so delayed posts run; at most 100 rounds, about 2 s of real
                // time.
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            System.out.println("== " + activity.getClass().getName() + ": " + CampusTestSupport.texts(activity));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog is printed only the first time it is seen and only while showing, so a
            // dialog left over from an earlier screen is not repeated.
            if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                shownDialog = dialog;
                System.out.println("   dialog: " + CampusTestSupport.texts(dialog.getWindow().getDecorView()));
            }
        }
        // Stopped only after the walk completes; an exception above skips it.
        server.stop();
    }
}
