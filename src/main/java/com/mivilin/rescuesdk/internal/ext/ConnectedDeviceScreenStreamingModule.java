/*
 * Sets up streaming of the whole device screen through media projection: it installs
 * MediaProjectionModule, binds the stream method to one shared MediaProjectionRemoteViewMethod,
 * builds the MediaProjectionRequestAdapter eagerly, delegates availability checks to
 * SdkFeatureAvailablityChecker, and installs the common ScreenStreamingModule.
 */
package com.mivilin.rescuesdk.internal.ext;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.mivilin.rescuesdk.internal.permission.MediaProjectionRequestAdapter;
import com.mivilin.rescuesdk.internal.streaming.FeatureAvailabilityChecker;
import com.mivilin.rescuesdk.internal.streaming.ScreenStreamRemoteControlMethod;
import com.mivilin.rescuesdk.internal.streaming.SdkFeatureAvailablityChecker;
import com.mivilin.rescuesdk.internal.streaming.mediaprojection.MediaProjectionModule;
import com.mivilin.rescuesdk.internal.streaming.mediaprojection.MediaProjectionRemoteViewMethod;

public class ConnectedDeviceScreenStreamingModule extends AbstractModule {

    @Override
    protected void configure() {
        install(new MediaProjectionModule());
        bind(ScreenStreamRemoteControlMethod.class).to(MediaProjectionRemoteViewMethod.class).in(Singleton.class);
        // asEagerSingleton builds the adapter when the injector is created, not on first
        // injection, so it exists before any class asks for it.
        bind(MediaProjectionRequestAdapter.class).asEagerSingleton();
        bind(FeatureAvailabilityChecker.class).to(SdkFeatureAvailablityChecker.class);
        install(new ScreenStreamingModule());
    }
}
