/*
 * Posts an ongoing notification when the system closes its dialogs because the Home key was
 * pressed. Tapping the notification reopens the activity class passed to the constructor. The
 * constructor cancels any earlier notification with the same id and, on Android 8.0 and later,
 * creates the "channelNotice" channel the notification is posted to.
 */
package com.quatero.hedumeeting.ui.call;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quatero.hedumeeting.R;

/**
 * Observe when the Home key is pressed so a notification can be displayed.
 */
public class HomeKeyReceiver extends BroadcastReceiver {

  private static final String TAG = "HomeKeyReceiver";

  private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
  private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
  private NotificationManager notificationManager;
  private Activity activity;

  public HomeKeyReceiver(Activity activity) {
    this.activity = activity;
    notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
    // Removes a notification left over from an earlier instance, since all instances use the same
    // NOTIFY_ID.
    notificationManager.cancel(NOTIFY_ID);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // From Android 8.0 a notification needs an existing channel to be shown; creating a channel
      // whose id already exists does not duplicate it.
      NotificationChannel channel = new NotificationChannel("channelNotice",
              TAG,
              NotificationManager.IMPORTANCE_HIGH);
      notificationManager.createNotificationChannel(channel);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    Log.i(TAG, "onReceive: action: " + action);
    // ACTION_CLOSE_SYSTEM_DIALOGS is sent for several reasons; only the reason value "homekey"
    // posts the notification.
    if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
      String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
      Log.i(TAG, "reason: " + reason);
      if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
        Log.i(TAG, "homekey");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channelNotice");


        // Targets the activity's runtime class, so the tap returns to the same screen type that
        // created the receiver.
        Intent returnIntent = new Intent(context, activity.getClass());
        // FLAG_UPDATE_CURRENT updates an existing pending intent with request code 0 instead of
        // making a new one; FLAG_IMMUTABLE is required for apps targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0,returnIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getResources().getString(R.string.poly_meeting_name))
                .setContentText(context.getResources().getString(R.string.poly_meeting_in_progress))
                .setAutoCancel(true)
                .setShowWhen(false)
                .setOngoing(true)
                .setContentIntent(pendingIntent);
        Notification notification = builder.build();
        notifyId = NOTIFY_ID;
        // Always posting with the same id replaces the earlier notification, so repeated Home
        // presses do not stack notifications.
        notificationManager.notify(notifyId, notification);
      }
    }
  }

  private int notifyId;
  public static final int NOTIFY_ID = 12356;

}
