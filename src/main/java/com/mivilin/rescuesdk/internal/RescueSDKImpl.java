/*
 * Holds the SDK-wide settings in static fields: the lifecycle reporter, the permission
 * notification customizer and an optional custom permission activity intent. RescueSDK's
 * forwarding calls write these statics through instance methods, and internal code reads them
 * through static getters.
 */
package com.mivilin.rescuesdk.internal;

import android.app.Application;
import android.content.Intent;

import com.annimon.stream.Optional;
import com.mivilin.rescuesdk.api.NotificationCustomizer;
import com.mivilin.rescuesdk.internal.app.LifecycleReporter;
import com.mivilin.rescuesdk.internal.app.LifecycleReporterImpl;
import com.mivilin.rescuesdk.internal.util.NoOp;

public class RescueSDKImpl {
    static LifecycleReporter lifecycleReporter;
    static NotificationCustomizer permissionNotificationCustomizer = NoOp.forClass(NotificationCustomizer.class);
    private static Intent customPermissionActivityIntent;

    public static LifecycleReporter getLifecycleReporter() {
        return lifecycleReporter;
    }

    public void customizePermissionNotification(NotificationCustomizer notificationCustomizer) {
        permissionNotificationCustomizer = notificationCustomizer;
    }

    /**
     * Each call builds a new reporter, stores it and registers it with the Application; a reporter
     * from an earlier call stays registered.
     */
    public void initializeLifecycleReporter(Application app) {
        LifecycleReporterImpl impl = new LifecycleReporterImpl();
        lifecycleReporter = impl;
        app.registerActivityLifecycleCallbacks(impl);
    }

    public static NotificationCustomizer getPermissionNotificationCustomizer() {
        return permissionNotificationCustomizer;
    }

    public static void setCustomPermissionActivityIntent(Intent intent) {
        customPermissionActivityIntent = intent;
    }

    /**
     * Empty until setCustomPermissionActivityIntent stores a non-null intent;
     * PermissionActivityStarter then falls back to its own helper activity intent.
     */
    public static Optional<Intent> makeCustomPermissionActivityIntent() {
        return Optional.ofNullable(customPermissionActivityIntent);
    }
}
