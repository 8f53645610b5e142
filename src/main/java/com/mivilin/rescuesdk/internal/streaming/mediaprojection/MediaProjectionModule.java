/*
 * Configures dependency injection for screen capture: it builds the assisted factory for consent
 * requestors and provides the platform MediaProjectionManager as a singleton.
 */
package com.mivilin.rescuesdk.internal.streaming.mediaprojection;

import android.content.Context;
import android.media.projection.MediaProjectionManager;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.assistedinject.FactoryModuleBuilder;

/**
 * <p>
 * Module for media projection and permissions.
 * <p>
 */
public class MediaProjectionModule extends AbstractModule {

    @Override
    protected void configure() {
        // The generated Factory passes its ScreenCaptureIntentCallback as the assisted constructor
        // argument and injects the event bus.
        install(new FactoryModuleBuilder().build(MediaProjectionUserConsentRequestor.Factory.class));
    }

    @Provides
    @Singleton
    public MediaProjectionManager provideMediaProjectionManager(Context context) {
        return (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }
}
