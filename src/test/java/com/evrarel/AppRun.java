/*
 * Drives the app the way a user would. It stores a login, runs the launcher, builds the screen the
 * launcher asked for, and then announces a network change. waitFor polls while pumping the main
 * looper, so results that background threads post back get delivered.
 */
package com.evrarel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.evrarel.activity.MabConnectActivity;
import com.evrarel.helper.MabPrefManager;
import com.evrarel.tunnel.MabMainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs the app as its users do: from the launcher, with the system's network broadcast. */
final class AppRun {
    static final String USER = "971500000001", PASSWORD = "secret1";

    /** A user whom the login screen stored opens the app; the network then comes up. */
    static MabConnectActivity start(String user, String password) {
        return launch(user, password).get();
    }

    static ActivityController<MabConnectActivity> launch(String user, String password) {
        MabPrefManager prefs = new MabPrefManager(RuntimeEnvironment.getApplication());
        prefs.setUserName(user);
        prefs.setPassword(password);
        prefs.setIsLogin(true);
        // The launcher only records a startActivity call. Its intent is read back and used to
        // build the connect screen.
        Intent next = shadowOf(Robolectric.buildActivity(MabMainActivity.class).setup().get()).getNextStartedActivity();
        ActivityController<MabConnectActivity> controller = Robolectric.buildActivity(MabConnectActivity.class, next).setup();
        // Sent only after setup, so the connect screen already exists when the network change is
        // announced.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return controller;
    }

    /** Runs the main looper until the condition holds; the app's threads run meanwhile. */
    static void waitFor(String what, BooleanSupplier condition) {
        // Gives up with a test failure after 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Each pass runs queued main-thread messages, and the 20 ms sleep gives the app's
            // other threads time to run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
