/*
 * Shared helpers for the Robolectric tests: they reach the application, start MainActivity as a
 * later run on a chosen tab, start the replacement server with the app's URL preferences pointed
 * at it, and drain the paused main looper. startMain and waitFor both rely on idle, because clicks
 * and background results only take effect once the looper runs their posted tasks.
 */
package net.welvivan.shifttracking;

import android.app.Application;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import app.testserver.ReplacementServer;
import app.util.PreferenceUtils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the app as Android does, and the replacement server that it talks to. */
public final class TestApp {

    private TestApp() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the replacement server on a free loopback port and points the app's URL settings at it. */
    public static ReplacementServer startServer() throws IOException {
        ReplacementServer server = new ReplacementServer().start(0);
        PreferenceUtils.putString(app(), "api_url", server.staffApiUrl());
        PreferenceUtils.putString(app(), "holiday_url", server.holidaysUrl());
        // The translate address gets a fixed key query parameter appended.
        PreferenceUtils.putString(app(), "translate_url", server.translateUrl() + "?key=test");
        return server;
    }

    /** Starts MainActivity as a later (not first) run and opens the given bottom navigation item. */
    public static MainActivity startMain(int navigationItemId) {
        // A saved version code of 124 is the value these tests use for a later run.
        app().getSharedPreferences("versions", 0).edit().putInt("version_code", 124).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.bottomNav.setSelectedItemId(navigationItemId);
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails after 15 seconds. Each poll sleeps 50 ms to let other threads progress, then idles
        // so that what they posted runs.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            idle();
        }
    }
}
