/*
 * Runs when an alarm set by BasePlatform.scheduleNewNotification fires, and posts a notification
 * whose ticker and text come from the intent's "content" extra. The title is the app label, and
 * tapping the notification opens the app's launch activity.
 */
package com.vector.plugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		System.out.println("_invokeNative,notifica : reciver");
		
		String content = intent.getStringExtra("content");
		
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(
						context.getResources().getIdentifier("app_icon",
								"drawable", context.getPackageName()))
				.setTicker(content)
				.setContentTitle(BasePlatform.getApplicationName(context))
				.setContentText(content)
				.setContentIntent(
						PendingIntent.getActivity(context, 0,
								notificationIntent, 0)).setNumber(1)
				.setDefaults(Notification.DEFAULT_ALL).setOngoing(false)
				.getNotification();

		// Auto-cancel removes the notification when it is tapped. The fixed id 1 makes each new
		// notification replace the one already shown, whatever name it was scheduled under.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(1, notification);
	}
}
