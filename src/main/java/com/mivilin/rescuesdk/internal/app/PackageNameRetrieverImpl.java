/*
 * Provides the app's package name by binding to PackageNameRetrieverService and reading it from
 * the returned binder. get blocks its thread on a ConditionVariable. onServiceConnected stores the
 * name, opens the condition and unbinds, and get then returns the stored name.
 */
package com.mivilin.rescuesdk.internal.app;

import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.concurrent.atomic.AtomicReference;

public class PackageNameRetrieverImpl implements Provider<String> {
    private final Context context;

    @Inject
    public PackageNameRetrieverImpl(Context context) {
        this.context = context;
    }

    @Override
    public String get() {
        Intent intent = new Intent(context, PackageNameRetrieverService.class);
        final AtomicReference<String> atomicReference = new AtomicReference<>();
        final ConditionVariable conditionVariable = new ConditionVariable();
        PackageNameRetrieverService.ServiceConnection serviceConnection = new PackageNameRetrieverService.ServiceConnection() {
            @Override public void onServiceConnected(PackageNameRetrieverService.LocalBinder binder) {
                String packageName = binder.getPackageName();
                atomicReference.set(packageName);
                conditionVariable.open();
                context.unbindService(this);
            }
        };
        // The exception message points to a missing manifest entry. Throwing here keeps get from
        // waiting on a connection that will never arrive.
        boolean success = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (!success) {
            throw new IllegalStateException("Failed to bind to service " + PackageNameRetrieverService.class.getName() + ". Ensure that it is declared in your application's manifest!");
        }
        // Callers must be off the main thread: Android delivers onServiceConnected on the main
        // thread, so blocking it here would mean the condition is never opened.
        conditionVariable.block();
        return atomicReference.get();
    }
}
