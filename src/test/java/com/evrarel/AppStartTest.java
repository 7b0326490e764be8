/*
 * Checks that the application object is MabInitializationClass and that the launcher, with no
 * stored login, starts the login screen. It then builds that screen and prints the text and hint
 * of each visible text view, walking every view group.
 */
package com.evrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.evrarel.activity.MabLoginActivity;
import com.evrarel.tunnel.MabInitializationClass;
import com.evrarel.tunnel.MabMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The app starts as its launcher starts it; run alone, it prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensTheLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MabInitializationClass);
        Activity launcher = Robolectric.buildActivity(MabMainActivity.class).setup().get();
        // Reads the class name from the intent that the launcher passed to startActivity.
        String started = Shadows.shadowOf(launcher).getNextStartedActivity().getComponent().getClassName();
        assertEquals(MabLoginActivity.class.getName(), started);
        Activity login = Robolectric.buildActivity(MabLoginActivity.class).setup().get();
        System.out.println("Screen: " + login.getClass().getSimpleName());
        print(login.getWindow().getDecorView(), "  ");
    }

    static void print(View view, String indent) {
        // Returning here also skips every child of a hidden view.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            // Children get the same indent, so the printout is a flat list.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
