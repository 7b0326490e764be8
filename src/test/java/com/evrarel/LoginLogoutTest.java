/*
 * Drives the login and connect screens under Robolectric and checks each step through what the
 * screens start, show and store. The first test replays the intent the launcher starts, so the
 * login screen gets the same intent the app builds, then submits empty and filled fields. The
 * second test starts from a logged-in connect screen made by AppRun.start. It walks through the
 * info, help, exit and logout dialogs in turn and ends with the preference flags that logout
 * leaves.
 */
package com.evrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.apps.mbrkvpn.R;
import com.evrarel.activity.MabConnectActivity;
import com.evrarel.activity.MabLoginActivity;
import com.evrarel.helper.MabPrefManager;
import com.evrarel.tunnel.MabMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login from the launcher, the connect screen's dialogs, and logout back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginLogoutTest {

    @Test
    public void loginRefusesEmptyFieldsThenOpensTheConnectScreen() {
        // setup() runs create, start and resume, and the launcher is expected to start the login
        // screen straight away, so its recorded intent is taken rather than built here.
        Intent next = shadowOf(Robolectric.buildActivity(MabMainActivity.class).setup().get()).getNextStartedActivity();
        MabLoginActivity login = Robolectric.buildActivity(MabLoginActivity.class, next).setup().get();
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        // With both fields empty the click may only show a toast; a null next activity shows that
        // no screen was opened.
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.login_user_name)).setText(AppRun.USER);
        ((EditText) login.findViewById(R.id.login_password)).setText(AppRun.PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        assertEquals(MabConnectActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A new MabPrefManager on the same context reads back what the click stored.
        MabPrefManager prefs = new MabPrefManager(login);
        assertTrue(prefs.isLoggedIn());
        assertEquals(AppRun.USER, prefs.getUserName());
        assertEquals(AppRun.PASSWORD, prefs.getPassword());
    }

    @Test
    public void dialogsAndLogout() {
        MabConnectActivity activity = AppRun.start(AppRun.USER, AppRun.PASSWORD);

        activity.findViewById(R.id.info).performClick();
        // The dialog is taken as the latest one shown, so nothing else may open a dialog between
        // the click and this lookup.
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(AppRun.USER, ((TextView) info.findViewById(R.id.user_id_text)).getText().toString());
        TextView password = info.findViewById(R.id.password_text);
        // The button toggles: the first click shows the stored password in clear and the second
        // masks it with asterisks again.
        info.findViewById(R.id.password_show_hide_button).performClick();
        assertEquals(AppRun.PASSWORD, password.getText().toString());
        info.findViewById(R.id.password_show_hide_button).performClick();
        assertEquals("*******", password.getText().toString());
        info.findViewById(R.id.infobtnCancel).performClick();
        assertFalse(info.isShowing());

        activity.findViewById(R.id.help).performClick();
        // The expected version is a fixed string, so this assertion has to change whenever the
        // help dialog shows another version.
        assertEquals("2.0.2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_version)).getText().toString());

        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exit_dialog_message), shadowOf(exit).getMessage().toString());
        // The negative button of the exit prompt must leave the screen open.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.logout).performClick();
        Dialog logout = ShadowDialog.getLatestDialog();
        // Cancel only dismisses the logout dialog, so logout is clicked again to get a fresh
        // dialog for the confirming path.
        logout.findViewById(R.id.buttonCancel).performClick();
        assertFalse(logout.isShowing());
        activity.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertEquals(MabLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        MabPrefManager prefs = new MabPrefManager(activity);
        // Logout clears the logged-in flag and sets a separate logout-done flag, and both are
        // checked.
        assertFalse(prefs.isLoggedIn());
        assertTrue(prefs.isLogOutDone());
    }
}
