/*
 * Stand-in for com.facebook.appevents.AppEventsLogger of the Facebook Android SDK: app-activation
 * analytics are not rebuilt, so both calls do nothing.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context, String applicationId) {
    }

    public static void deactivateApp(Context context) {
    }
}
