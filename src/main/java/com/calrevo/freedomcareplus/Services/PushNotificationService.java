/*
 * Receives Firebase Cloud Messaging messages and, for each one that has a notification part, posts
 * a local notification with its body that opens LoginActivity when tapped. Data payloads and
 * refreshed tokens are only logged. createNotification numbers notifications with reminderId,
 * which starts at 1 and grows by one per notification while this service instance lives, so a new
 * message adds a notification instead of replacing the previous one.
 */
package com.calrevo.freedomcareplus.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.calrevo.freedomcareplus.Activities.LoginActivity;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PushNotificationService extends FirebaseMessagingService
{
    private static final String TAG = "PushNotificationService";

    private SSS_Utils mUtils;

    private int reminderId = 1;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        if ( remoteMessage.getData().size() > 0 )
        {
            Log.e( TAG, "message data is " + remoteMessage.getData().toString() );
        }

        // A message with only a data payload posts no notification.
        if ( remoteMessage.getNotification() != null )
        {
            String msg = remoteMessage.getNotification().getBody();
            Log.e( TAG, "push notification body = " + msg );
            createNotification(this,msg);
        }
    }

    @Override
    public void onNewToken(String token)
    {
        Log.e( TAG, "Refreshed token: " + token );

    }

    private void createNotification( Context context, String msg )
    {
        // Prepare intent which is triggered if the
        // notification is selected
        long when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Opens the app as its main launcher entry; NEW_TASK is needed because the activity is
        // started from outside any existing activity task.
        Intent intent = new Intent(context, LoginActivity.class);

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Each flag is a distinct bit, so adding them equals OR-ing them. FLAG_IMMUTABLE is
        // required when targeting Android 12 or later. The request code is the notification id, so
        // each notification gets its own PendingIntent.
        final int PENDING_INTENT_FLAG = PendingIntent.FLAG_ONE_SHOT +
                PendingIntent.FLAG_UPDATE_CURRENT +
                PendingIntent.FLAG_IMMUTABLE;

        PendingIntent pIntent = PendingIntent.getActivity(
                context, reminderId, intent, PENDING_INTENT_FLAG);

        // Build notification
        String notificationText = context.getResources().getString(R.string.app_name);
        // The app name is the title; setContentText shows the body on one line, and BigTextStyle
        // shows all of it when the notification is expanded.
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(notificationText)
                .setContentText( msg )
                .setContentIntent(pIntent)
                .setDefaults( 0xffffffff )
                .setStyle( new Notification.BigTextStyle().bigText( msg ) );

        builder.setWhen( when );

        builder.setSmallIcon( R.drawable.notification );

        final String channelId = "fc_channel";
        // Channels exist from Android 8.0; creating a channel whose id already exists does not
        // create a second one, so doing this for each message keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String channelName = "CalreVo Push";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel( notificationChannel );
            builder.setChannelId(channelId);
        }

        Notification notification = builder.build();

        // Remove the notification on click
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Post-increment: the first notification uses id 1 and the next uses id 2, the same value
        // used as the PendingIntent request code above.
        notificationManager.notify(reminderId++, notification);
    }
}
