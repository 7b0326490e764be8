/*
 * Callback for a finished credential check, carrying an error code, the selected server, a context
 * and the request type.
 */
package com.evrarel.tunnel;

import android.content.Context;

import com.evrarel.frags.MabSelectedServer;
import com.evrarel.helper.MabCredentialCheck;

public interface MabCredentialResults {
    void onTaskCompletion(int errorCode, MabSelectedServer selectedServer, Context ctx, MabCredentialCheck.RequestType requestType);
}
