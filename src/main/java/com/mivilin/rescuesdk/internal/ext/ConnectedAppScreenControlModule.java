/*
 * Sets up in-app remote control: the stream method is one shared InAppRcMethod, a fixed
 * availability checker reports both display view and event injection as available, and the common
 * ScreenStreamingModule is then installed on top of these bindings.
 */
package com.mivilin.rescuesdk.internal.ext;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.mivilin.rescuesdk.internal.streaming.FeatureAvailabilityChecker;
import com.mivilin.rescuesdk.internal.streaming.ScreenStreamRemoteControlMethod;
import com.mivilin.rescuesdk.internal.streaming.inapp.InAppRcMethod;

public class ConnectedAppScreenControlModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ScreenStreamRemoteControlMethod.class).to(InAppRcMethod.class).in(Singleton.class);
        // An inline instance whose methods always return true, unlike the streaming modules, which
        // bind SdkFeatureAvailablityChecker.
        bind(FeatureAvailabilityChecker.class).toInstance(new FeatureAvailabilityChecker() {
            @Override
            public boolean isDisplayViewAvailable() {
                return true;
            }

            @Override
            public boolean isEventInjectionAvailable() {
                return true;
            }

        });
        install(new ScreenStreamingModule());
    }
}
