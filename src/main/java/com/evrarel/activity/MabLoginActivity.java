/*
 * Collects a user name and password and refuses either one when empty, showing a toast. Otherwise
 * it stores both in MabPrefManager with the logged-in flag set, opens MabConnectActivity and
 * finishes, so Back does not return here.
 */
package com.evrarel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.apps.mbrkvpn.R;
import com.evrarel.helper.MabPrefManager;

/** Takes the user name and password that the connect screen provisions with. */
public class MabLoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText userName = findViewById(R.id.login_user_name);
        final EditText password = findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(v -> {
            // Only the user name is trimmed, so a name of spaces counts as empty; the password is
            // kept exactly as typed.
            String user = userName.getText().toString().trim();
            String pass = password.getText().toString();
            if (user.isEmpty() || pass.isEmpty()) {
                Toast.makeText(this, R.string.login_empty, Toast.LENGTH_LONG).show();
                return;
            }
            MabPrefManager prefManager = new MabPrefManager(this);
            prefManager.setUserName(user);
            prefManager.setPassword(pass);
            prefManager.setIsLogin(true);
            startActivity(new Intent(this, MabConnectActivity.class));
            finish();
        });
    }
}
