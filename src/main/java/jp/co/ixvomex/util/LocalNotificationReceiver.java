/*
 * Turns a broadcast that carries a notification id and a message into a system notification titled
 * with the app name. Tapping it brings the existing game activity to the front instead of starting
 * a new copy on the stack.
 */
package jp.co.ixvomex.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import jp.co.ixvomex.activities.MyCocos2dActivity;
import jp.co.ixvomex.pyramid1000.R;

public class LocalNotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
        // A missing id becomes 0, and notifications with the same id replace each other.
        int notificationId = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");
		String text = String.format("onReceive[%s]", message);
        Intent mainIntent = new Intent(context, MyCocos2dActivity.class);
	    mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    PendingIntent pendingIntent =
            PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.icon);
        builder.setLargeIcon(bitmap);
        builder.setTicker(message);
        // Auto-cancel removes the notification once it is tapped.
        builder.setAutoCancel(true);
        // DEFAULT_ALL applies the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
	}
}
