/*
 * Turns the notification tap into a call that opens MainActivity with the player in view.
 */
package com.evtelio.dj_core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtelio.dj_core.activities.MainActivity;

/**
 * Receives the tap on the player notification and brings the player back.
 */
public class PlayerNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the receiver's context is available here, so MainActivity.newInstance gets that
		// context instead of an activity.
		MainActivity.newInstance(context, true);
	}
}
