/*
 * Stand-in for Parse's push receiver: an opened push is handed to onPushOpen, which starts the
 * app's launcher activity unless a subclass does otherwise.
 */
package com.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ParsePushBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_OPEN = "com.parse.push.intent.OPEN";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the open action is handled, where Parse's receiver also handles received and
        // deleted pushes.
        if (ACTION_PUSH_OPEN.equals(intent.getAction())) {
            onPushOpen(context, intent);
        }
    }

    protected void onPushOpen(Context context, Intent intent) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }
}
