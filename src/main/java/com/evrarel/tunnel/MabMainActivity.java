package com.evrarel.tunnel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrarel.activity.MabConnectActivity;
import com.evrarel.activity.MabLoginActivity;
import com.evrarel.helper.MabPrefManager;

/** The launcher: a logged-in user goes to the connect screen, anyone else to the login screen. */
public class MabMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean loggedIn = new MabPrefManager(this).isLoggedIn();
        startActivity(new Intent(this, loggedIn ? MabConnectActivity.class : MabLoginActivity.class));
        finish();
    }
}
