package com.evrarel.core;

import android.content.Context;

/** Keeps the application context that the VPN profiles are stored under. */
public class ProfileManager {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
