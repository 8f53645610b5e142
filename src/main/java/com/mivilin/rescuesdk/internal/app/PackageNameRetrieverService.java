/*
 * Service whose binder carries the app's package name, read from the service context when the
 * binder is built in onCreate. Its abstract ServiceConnection casts the IBinder to LocalBinder,
 * which works for an in-process binding. It then passes the binder to subclasses such as the one
 * in PackageNameRetrieverImpl.
 */
package com.mivilin.rescuesdk.internal.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.mivilin.rescuesdk.internal.util.CallerVerifier;

public final class PackageNameRetrieverService extends Service {
    private LocalBinder binder;

    @Override public void onCreate() {
        super.onCreate();
        if (binder == null) {
            binder = new LocalBinder();
        }
    }

    @Override public IBinder onBind(Intent intent) {
        return binder;
    }

    final class LocalBinder extends Binder {
        final String packageName;

        private LocalBinder() {
            // Checks through CallerVerifier, configured with this class and its onCreate method,
            // before reading the package name; onCreate is the one place in this class that
            // constructs a LocalBinder.
            new CallerVerifier().fromClass(PackageNameRetrieverService.class).fromMethod("onCreate").verify();
            packageName = PackageNameRetrieverService.this.getPackageName();
        }

        public String getPackageName() {
            return packageName;
        }
    }

    static abstract class ServiceConnection implements android.content.ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            onServiceConnected((LocalBinder) service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        public abstract void onServiceConnected(PackageNameRetrieverService.LocalBinder binder);
    }
}
