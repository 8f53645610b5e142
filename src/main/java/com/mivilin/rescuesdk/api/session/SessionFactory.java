/*
 * Entry point for building sessions. newInstance checks the device API level and that the
 * lifecycle reporter exists, then returns a SessionFactoryImpl. On that factory, callers register
 * extension types with useExtension and call create, which hands the session to a
 * SessionCreationCallback.
 */
package com.mivilin.rescuesdk.api.session;

import android.content.Context;
import android.os.Build;

import com.mivilin.rescuesdk.api.RescueSDK;
import com.mivilin.rescuesdk.api.ext.Extension;
import com.mivilin.rescuesdk.internal.RescueSDKImpl;
import com.mivilin.rescuesdk.internal.session.SessionFactoryImpl;

import java.util.Locale;

public abstract class SessionFactory {

    public interface SessionCreationCallback {
        void onSessionCreated(Session session);
    }

    public abstract void useExtension(Class<? extends Extension> extensionClass);

    public abstract void create(Context context, String stunServerAddress, SessionCreationCallback creationCallback);

    /**
     * Starts at RescueSDK's value of 16; the package-private setter below replaces it for every
     * later newInstance call.
     */
    private static int minSupportedApiLevel = RescueSDK.getMinSupportedAndroidApiLevel();

    static void setMinSupportedApiLevel(int minSupportedApiLevel) {
        SessionFactory.minSupportedApiLevel = minSupportedApiLevel;
    }

    public static SessionFactory newInstance() {
        // The API check runs first, so on an API 15 device this exception is thrown even if the
        // reporter is also missing.
        throwExceptionIfApiLevelIsBelowSupported();

        throwExceptionIfLifecycleRepoterNotInitialized();
        return new SessionFactoryImpl();
    }

    private static void throwExceptionIfLifecycleRepoterNotInitialized() {
        if (RescueSDKImpl.getLifecycleReporter() == null) {
            throw new UnsupportedOperationException("The lifecycle reporter was not initialized. Ensure you call RescueSDK.initializeLifecycleReporter() in your app's onCreate() method.");
        }
    }

    private static void throwExceptionIfApiLevelIsBelowSupported() {
        int actualApi = Build.VERSION.SDK_INT;
        // Equal levels pass: with the default of 16, API 16 is accepted and API 15 throws.
        // Locale.US keeps the formatted digits ASCII whatever the device locale.
        if (actualApi < minSupportedApiLevel) {
            String exceptionMessage = String.format(Locale.US, "Rescue SDK doesn't support API levels lower than %d", minSupportedApiLevel);
            throw new UnsupportedOperationException(exceptionMessage);
        }
    }

}
