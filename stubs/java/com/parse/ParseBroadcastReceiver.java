/*
 * Stand-in for Parse's ParseBroadcastReceiver, which starts Parse's push service at boot and when
 * the user is present: here it counts the broadcasts it is handed.
 */
package com.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ParseBroadcastReceiver extends BroadcastReceiver {

    private static int handledCount;

    @Override
    public void onReceive(Context context, Intent intent) {
        handledCount++;
    }

    public static int getHandledCount() {
        return handledCount;
    }
}
