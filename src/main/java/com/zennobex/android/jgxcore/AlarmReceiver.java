package com.zennobex.android.jgxcore;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

// the alarm of a local notification (scheduled by LocalPushNotification):
// while the game is not in front, it posts the notification, which opens the game's entry activity.
public class AlarmReceiver extends BroadcastReceiver {
	public static boolean mAppRunning = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (mAppRunning) {
			return;
		}
		String todokey = bundle.getString("todokey");

		Intent entry = new Intent();
		entry.setClassName(bundle.getString("package"), bundle.getString("entry"));
		entry.putExtras(bundle);
		entry.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendIntent = PendingIntent.getActivity(context, todokey.hashCode(), entry, PendingIntent.FLAG_UPDATE_CURRENT);

		int icon = context.getApplicationInfo().icon;
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
				.setContentTitle(bundle.getString("message"))
				.setContentText(bundle.getString("desc"))
				.setTicker(bundle.getString("message"))
				.setContentIntent(pendIntent)
				.setAutoCancel(true)
				.build();

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(todokey, 0, notification);
	}
}
