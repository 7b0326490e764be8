/*
 * Forwards each OmLogger message to android.util.Log with its tag, message and throwable, choosing
 * the call by level.
 */
package com.evrarel.ssldroid;

import android.util.Log;

import opt.log.OmLogger;

/** Writes OmLogger's messages to the Android log. */
public class MyDroidLogger implements OmLogger.Logger {
    @Override
    public void log(OmLogger.LogLevel level, String tag, String message, Throwable error) {
        switch (level) {
            case ERROR:
                Log.e(tag, message, error);
                break;
            case WARN:
                Log.w(tag, message, error);
                break;
            case INFO:
                Log.i(tag, message, error);
                break;
            // Every level other than ERROR, WARN and INFO is logged at debug.
            default:
                Log.d(tag, message, error);
        }
    }
}
