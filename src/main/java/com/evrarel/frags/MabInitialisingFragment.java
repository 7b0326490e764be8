/*
 * Shows an initialising message and swaps in the expiry text on gotValidationExpired. A call made
 * before the view exists is remembered in expired and applied in onCreateView.
 */
package com.evrarel.frags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.apps.mbrkvpn.R;

/** Covers the server list until provisioning replies; tells an expired account so. */
public class MabInitialisingFragment extends Fragment {
    private TextView message;
    private boolean expired;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_initialising, container, false);
        message = view.findViewById(R.id.initialising_text);
        if (expired) {
            gotValidationExpired();
        }
        return view;
    }

    /**
     * message is null until onCreateView runs, so an early call only sets the flag.
     */
    public void gotValidationExpired() {
        expired = true;
        if (message != null) {
            message.setText(R.string.validity_expired);
        }
    }
}
