/*
 * Opens SplashActivity when a push notification is tapped, instead of running the superclass open
 * handling.
 */
package com.evtelio.dj_core.receivers;

import android.content.Context;
import android.content.Intent;

import com.evtelio.dj_core.activities.SplashActivity;
import com.parse.ParsePushBroadcastReceiver;

/**
 * Receiver that handles if/how the push notifications are displayed.
 */
public class PushNotificationReceiver extends ParsePushBroadcastReceiver {

	@Override
	protected void onPushOpen(Context context, Intent intent) {
		Intent startIntent = new Intent(context, SplashActivity.class);
		// A receiver's Context is not an Activity, so starting an activity from it requires
		// FLAG_ACTIVITY_NEW_TASK.
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(startIntent);
	}

}
