/*
 * Posts the local push notification when one of the alarms GvUtils.setLocalPushNotification
 * schedules goes off. The intent extras "sender", "title" and "msg" become the channel name, the
 * notification title and the notification text.
 */
package com.rentevo.lib.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the local push alarms that setLocalPushNotification schedules and posts their
 * notification.
 */
public class GvLocalPushReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "local_push";

	@Override
	public void onReceive(Context context, Intent intent) {
		String sender = intent.getStringExtra("sender");
		GvUtils.log("|\tlocal push from " + sender);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel is created again on every alarm; for an id that already exists the platform
		// keeps the channel and only updates its name, here the latest sender.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, sender, NotificationManager.IMPORTANCE_DEFAULT));

		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("msg"))
				.setAutoCancel(true)
				.build();
		// Every notification is posted with id 0, so a newer push replaces the one still shown
		// instead of adding a second.
		manager.notify(0, notification);
	}
}
