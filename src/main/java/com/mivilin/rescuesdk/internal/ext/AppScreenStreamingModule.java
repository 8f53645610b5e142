package com.mivilin.rescuesdk.internal.ext;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.multibindings.MapBinder;
import com.mivilin.rescuesdk.api.ext.AppScreenStreamingExtension;

/**
 * Parts of {@link AppScreenStreamingExtension}, which streams the host application's screen.
 * Before connecting, the session only lists the extension, so
 * Session.getExtension(AppScreenStreamingExtension.class) finds it; the connected session gets
 * {@link ConnectedAppScreenStreamingModule}.
 */
public class AppScreenStreamingModule implements ExtensionModule {

    @Override
    public Module bareModule() {
        return new AbstractModule() {
            @Override
            protected void configure() {
                MapBinder.newMapBinder(binder(), Class.class, Object.class, Extensions.class)
                        .addBinding(AppScreenStreamingExtension.class).toInstance(new AppScreenStreamingExtension() {
                        });
            }
        };
    }

    @Override
    public Module connectedModule() {
        return new ConnectedAppScreenStreamingModule();
    }
}
