/*
 * Listens on the bus. ConnectedEvent and DisconnectedEvent set and clear the session, and
 * ActivityNeededEvent goes through the lifecycle reporter to startActivity or showNotification.
 * ActivityCreatedEvent withdraws the pending timeout. The activity intent is either
 * RescueSDKImpl's custom intent or a PermissionHelperActivity intent carrying the session id, with
 * the event's extras added. A timeout's result returns on the bus as an ActivityResultEvent.
 */
package com.mivilin.rescuesdk.internal.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.R;
import com.mivilin.rescuesdk.api.CustomizedNotificationBuilder;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.api.session.event.ConnectedEvent;
import com.mivilin.rescuesdk.api.session.event.DisconnectedEvent;
import com.mivilin.rescuesdk.internal.RescueSDKImpl;
import com.mivilin.rescuesdk.internal.permission.event.ActivityCreatedEvent;
import com.mivilin.rescuesdk.internal.permission.event.ActivityNeededEvent;
import com.mivilin.rescuesdk.internal.permission.event.ActivityResultEvent;
import com.mivilin.rescuesdk.internal.session.SessionImpl;
import com.mivilin.rescuesdk.internal.session.UiThread;

import java.util.concurrent.TimeUnit;

/**
 * During a connected session, starts the permission activity directly when the app is in the
 * foreground. In the background it posts a notification that opens the activity. That notification
 * is withdrawn after 60 seconds with a cancelled result, unless it was opened first.
 */
public class PermissionActivityStarter {
    /**
     * Serves both as the notification id and, on API 26 and above, as the channel id in string
     * form, so each new request replaces the previous notification.
     */
    private static final int ID = 45899495;
    /**
     * 60,000 ms; used both as the remover's delay and as the countdown chronometer's end time on
     * API 24 and above.
     */
    private static final long AUTO_CANCEL_TIMEOUT = TimeUnit.SECONDS.toMillis(60);
    private final Context context;
    private final LifecycleReporter lifecycleReporter;
    private final NotificationManager notificationManager;
    private final Handler uiThread;
    private SessionImpl session;
    private EventDispatcher bus;
    /**
     * The remover of the notification shown last; the notifications share one id.
     */
    private NotificationRemover remover;

    @Inject
    public PermissionActivityStarter(Context context, LifecycleReporter lifecycleReporter, NotificationManager notificationManager, @UiThread Handler uiThread, EventDispatcher bus) {
        this.context = context;
        this.lifecycleReporter = lifecycleReporter;
        this.notificationManager = notificationManager;
        this.uiThread = uiThread;
        this.bus = bus;
    }

    @Subscribe
    public void onConnected(ConnectedEvent event) {
        session = (SessionImpl) event.getSession();
    }

    @Subscribe
    public void onDisconnected(DisconnectedEvent event) {
        session = null;
    }

    @Subscribe
    public void onActivityNeeded(final ActivityNeededEvent e) {
        // Requests with no connected session are dropped. With LifecycleReporterImpl, accept calls
        // exactly one of the two callbacks at once, based on the current foreground flag.
        if (session != null) {
            lifecycleReporter.accept(new LifecycleListener() {
                @Override public void foreground() {
                    startActivity(e);
                }

                @Override public void background() {
                    showNotification(e);
                }
            });
        }
    }

    /**
     * The request's activity was opened, so it answers the request and the timeout is withdrawn.
     */
    @Subscribe
    public void onActivityCreated(ActivityCreatedEvent event) {
        // A missing request code reads as -1. Only the latest remover is tracked: after requests 7
        // then 8, opening 7's activity leaves 8's timeout running.
        if (remover != null && remover.requestCode == event.getIntent().getIntExtra(ActivityNeededEvent.ARG_REQUESTCODE, -1)) {
            uiThread.removeCallbacks(remover);
            remover = null;
        }
    }

    private void showNotification(ActivityNeededEvent event) {
        CustomizedNotificationBuilder builder = new CustomizedNotificationBuilder(context);
        String notificationTitle = context.getString(R.string.rescuesdk_PERMISSION_TITLE);
        builder.setContentTitle(notificationTitle);
        builder.setContentText(context.getString(R.string.rescuesdk_PERMISSION_MESSAGE));
        builder.setSmallIcon(android.R.drawable.ic_lock_lock);
        builder.setAutoCancel(true);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setVibrate(new long[]{0L, 200L});
        compatApi24(builder);
        compatApi26(builder, notificationTitle);
        // Runs after the defaults above but before setContentIntent and setPriority, so those two
        // end up as set here whatever the customizer does.
        RescueSDKImpl.getPermissionNotificationCustomizer().onCreateNotification(builder);
        Intent activityIntent = makeActivityIntent(event);
        // An activity named by the customizer travels as an extra on the permission intent instead
        // of replacing it.
        if (builder.getActivityToBeStarted() != null) {
            activityIntent.putExtra("com.mivilin.rescuesdk.ACTIVITY_TO_START", builder.getActivityToBeStarted());
        }
        int flags;
        // FLAG_IMMUTABLE exists from API 23 (M); on older devices only FLAG_UPDATE_CURRENT is
        // passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = 0;
        }
        // All of these PendingIntents use request code 0. When the intent matches an earlier one
        // apart from its extras, FLAG_UPDATE_CURRENT puts the latest request's extras into it.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | flags);
        builder.setContentIntent(pIntent);
        builder.setPriority(Notification.PRIORITY_MAX);
        Notification notification = builder.build();
        scheduleRemove(event.getRequestCode());
        notificationManager.notify(ID, notification);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void compatApi24(CustomizedNotificationBuilder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Shows a countdown to when the remover fires: setWhen points one timeout ahead,
            // matching scheduleRemove's delay.
            builder.setUsesChronometer(true);
            builder.setChronometerCountDown(true);
            builder.setWhen(System.currentTimeMillis() + AUTO_CANCEL_TIMEOUT);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void compatApi26(CustomizedNotificationBuilder builder, String notificationTitle) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Recreated for every notification; Android treats an existing channel id as an update
            // of its name and description.
            NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(ID), notificationTitle,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(notificationTitle);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(notificationChannel.getId());
        }
    }

    private void scheduleRemove(int requestCode) {
        remover = new NotificationRemover(requestCode);
        uiThread.postDelayed(remover, AUTO_CANCEL_TIMEOUT);
    }

    private void startActivity(ActivityNeededEvent event) {
        Intent intent = makeActivityIntent(event);
        context.startActivity(intent);
    }

    private Intent makeActivityIntent(ActivityNeededEvent event) {
        // orElse takes an already built argument, so makePermissionHelperActivityIntent runs even
        // when a custom intent exists, and it needs session to be non-null.
        Intent intent = RescueSDKImpl.makeCustomPermissionActivityIntent()
                .orElse(makePermissionHelperActivityIntent());
        // Needed to start an activity from a non-Activity context, which the injected Context may
        // be.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The event adds its own extras last, on top of the session id or the custom intent's
        // contents.
        event.populateIntent(intent);
        return intent;
    }

    private Intent makePermissionHelperActivityIntent() {
        Intent intent = new Intent(context, PermissionHelperActivity.class);
        intent.putExtra("com.mivilin.rescuesdk.SESSION_ID", session.getDescriptor().getSessionId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    private class NotificationRemover implements Runnable {
        final int requestCode;

        private NotificationRemover(int requestCode) {
            this.requestCode = requestCode;
        }

        /**
         * Fires after AUTO_CANCEL_TIMEOUT unless the request's activity was opened. It withdraws
         * the notification unless a later request's notification has replaced it, then dispatches
         * RESULT_CANCELED for the request code.
         */
        @Override public void run() {
            uiThread.removeCallbacks(this);
            if (remover == this) {
                remover = null;
                notificationManager.cancel(ID);
            }
            // An empty Intent is sent as the result data, so listeners get a non-null intent with
            // no extras.
            bus.dispatch(new ActivityResultEvent(requestCode, Activity.RESULT_CANCELED, new Intent()));
        }
    }
}
