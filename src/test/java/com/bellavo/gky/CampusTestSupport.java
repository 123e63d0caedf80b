package com.bellavo.gky;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.model.http.Task;

import java.io.File;
import java.util.function.BooleanSupplier;

import campus.CampusServer;

/** Starts the campus server stand-in in-process and points the app's server setting at it. */
public final class CampusTestSupport {

    private CampusTestSupport() {
    }

    public static CampusServer startServer(Context context) throws Exception {
        CampusServer server = new CampusServer(0, new File("stubs/campus-server/data")).start();
        context.getSharedPreferences(Task.PREFS_SERVER, Context.MODE_PRIVATE).edit()
                .putString(Task.KEY_SERVER_URL, server.getUrl()).commit();
        return server;
    }

    /** Runs the main looper until condition holds (background requests run for real). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
