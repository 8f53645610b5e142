package com.mivilin.rescuesdk.internal.permission;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.mivilin.rescuesdk.internal.app.PermissionHelperActivity;

import javax.inject.Singleton;

public class PermissionModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(PermissionHandler.class).to(RuntimePermissionDialogRequestHandler.class);
        install(new PermissionHelperActivity.Module());
    }

    /**
     * Singleton, so every requester shares one queue. Ordering and grouping only hold within a
     * single queue.
     */
    @Provides
    @Singleton
    public DialogRequestQueue provideDialogRequestQueue() {
        return new DialogRequestQueueImpl();
    }

}
