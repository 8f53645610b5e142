package com.mivilin.rescuesdk.api;

/**
 * Changes the notification shown when the SDK needs an activity for a permission. It is called
 * after the defaults are set, so its settings win.
 */
public interface NotificationCustomizer {

    void onCreateNotification(CustomizedNotificationBuilder builder);
}
