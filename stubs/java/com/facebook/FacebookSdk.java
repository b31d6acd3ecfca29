/*
 * Stand-in for com.facebook.FacebookSdk of the Facebook Android SDK (not rebuilt): it only keeps
 * the application context the SDK is initialized with.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
