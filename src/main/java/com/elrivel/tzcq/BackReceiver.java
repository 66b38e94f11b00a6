/*
 * Links the alarm back to the notification service: every broadcast it receives becomes one more
 * start of NotificationService, whatever the intent carries.
 */
package com.elrivel.tzcq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the alarm that NotificationService sets. It starts the service again, which asks the
 * notify server once more and sets the next alarm.
 */
public class BackReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, NotificationService.class));
	}
}
