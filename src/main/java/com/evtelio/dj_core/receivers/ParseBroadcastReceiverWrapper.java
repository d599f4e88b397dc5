package com.evtelio.dj_core.receivers;

import android.content.Context;
import android.content.Intent;

import com.evtelio.dj_core.R;
import com.parse.ParseBroadcastReceiver;

/**
 * Wrapper class to set the push notifications as non mandatory components
 * of the app if the app is configured to not send push notifications.
 */
public class ParseBroadcastReceiverWrapper extends ParseBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// When parse_enabled is false the broadcast is dropped, so Parse never handles it.
		if(context.getResources().getBoolean(R.bool.parse_enabled)) {
			super.onReceive(context, intent);
		}
	}
}
