/*
 * Stand-in for com.facebook.FacebookSdk of the Facebook Android SDK (not rebuilt): initializing it
 * does nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * Does nothing, unlike the SDK's initializer.
     */
    public static void sdkInitialize(Context context) {
    }
}
