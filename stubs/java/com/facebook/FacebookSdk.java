/*
 * Stand-in for the Facebook SDK's set-up: it keeps the application id. No Facebook server is
 * contacted.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static String applicationId;
    private static boolean initialized;

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }

    public static void sdkInitialize(Context context) {
        // Only sets a flag, where the real SDK loads its settings here.
        initialized = true;
    }
}
