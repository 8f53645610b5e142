package com.mivilin.rescuesdk.api;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

/**
 * Builds the notification the SDK shows when it needs an activity for a permission while the app
 * is in the background. The SDK sets its defaults first; a {@link NotificationCustomizer} may then
 * change any of them.
 */
public class CustomizedNotificationBuilder {

    private final Notification.Builder builder;

    @SuppressWarnings("deprecation")
    public CustomizedNotificationBuilder(Context context) {
        builder = new Notification.Builder(context);
    }

    public CustomizedNotificationBuilder setContentTitle(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public CustomizedNotificationBuilder setContentText(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public CustomizedNotificationBuilder setSmallIcon(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public CustomizedNotificationBuilder setAutoCancel(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    @SuppressWarnings("deprecation")
    public CustomizedNotificationBuilder setSound(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    @SuppressWarnings("deprecation")
    public CustomizedNotificationBuilder setVibrate(long[] pattern) {
        builder.setVibrate(pattern);
        return this;
    }

    public CustomizedNotificationBuilder setUsesChronometer(boolean usesChronometer) {
        builder.setUsesChronometer(usesChronometer);
        return this;
    }

    /**
     * Has an effect from API 24 on.
     */
    public CustomizedNotificationBuilder setChronometerCountDown(boolean countDown) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setChronometerCountDown(countDown);
        }
        return this;
    }

    public CustomizedNotificationBuilder setWhen(long when) {
        builder.setWhen(when);
        return this;
    }

    /**
     * Has an effect from API 26 on.
     */
    public CustomizedNotificationBuilder setChannelId(String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }
        return this;
    }

    public CustomizedNotificationBuilder setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    @SuppressWarnings("deprecation")
    public CustomizedNotificationBuilder setPriority(int priority) {
        builder.setPriority(priority);
        return this;
    }

    /**
     * The activity of the app to start over the permission activity: none is named.
     */
    public Class<? extends Activity> getActivityToBeStarted() {
        return null;
    }

    public Notification build() {
        return builder.build();
    }
}
