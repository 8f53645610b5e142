/*
 * Sets up in-app view-only streaming by binding the stream method to one shared InAppRvMethod,
 * delegating availability checks to SdkFeatureAvailablityChecker, and installing the common
 * ScreenStreamingModule.
 */
package com.mivilin.rescuesdk.internal.ext;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.mivilin.rescuesdk.internal.streaming.FeatureAvailabilityChecker;
import com.mivilin.rescuesdk.internal.streaming.ScreenStreamRemoteControlMethod;
import com.mivilin.rescuesdk.internal.streaming.SdkFeatureAvailablityChecker;
import com.mivilin.rescuesdk.internal.streaming.inapp.InAppRvMethod;

public class ConnectedAppScreenStreamingModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ScreenStreamRemoteControlMethod.class).to(InAppRvMethod.class).in(Singleton.class);
        // Unscoped binding, so each injection point gets whatever scope
        // SdkFeatureAvailablityChecker itself declares.
        bind(FeatureAvailabilityChecker.class).to(SdkFeatureAvailablityChecker.class);
        install(new ScreenStreamingModule());
    }
}
