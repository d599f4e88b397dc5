/*
 * Stand-in for Parse's crash-reporting service: enabling it only records that it is on.
 */
package com.parse;

import android.content.Context;

public class ParseCrashReporting {

    private static boolean enabled;

    public static void enable(Context context) {
        enabled = true;
    }
}
