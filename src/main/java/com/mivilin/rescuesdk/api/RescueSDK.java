/*
 * Static facade over one shared RescueSDKImpl that forwards setup calls to it. The minimum API
 * level it returns is what SessionFactory checks. initializeLifecycleReporter must run before
 * SessionFactory.newInstance, which throws otherwise.
 */
package com.mivilin.rescuesdk.api;

import android.app.Application;

import com.mivilin.rescuesdk.internal.RescueSDKImpl;

public final class RescueSDK {
    private static final int MIN_SUPPORTED_API_LEVEL = 16;
    private static RescueSDKImpl impl = new RescueSDKImpl();

    public static String getSDKVersion() {
        return "3.8.4";
    }

    public static void initializeLifecycleReporter(Application application) {
        impl.initializeLifecycleReporter(application);
    }

    public static void customizePermissionNotification(NotificationCustomizer notificationCustomizer) {
        impl.customizePermissionNotification(notificationCustomizer);
    }

    public static int getMinSupportedAndroidApiLevel() {
        return MIN_SUPPORTED_API_LEVEL;
    }

    private RescueSDK() {
    }
}
