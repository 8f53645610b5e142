package com.mivilin.rescuesdk.internal.ext;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.multibindings.MapBinder;
import com.mivilin.rescuesdk.api.ext.AppScreenControlExtension;

/**
 * Parts of {@link AppScreenControlExtension}, which controls the host application's screen (in-app
 * remote control). Before connecting, the session only lists the extension, so
 * Session.getExtension(AppScreenControlExtension.class) finds it; the connected session gets
 * {@link ConnectedAppScreenControlModule}.
 */
public class AppScreenControlModule implements ExtensionModule {

    @Override
    public Module bareModule() {
        return new AbstractModule() {
            @Override
            protected void configure() {
                MapBinder.newMapBinder(binder(), Class.class, Object.class, Extensions.class)
                        .addBinding(AppScreenControlExtension.class).toInstance(new AppScreenControlExtension() {
                        });
            }
        };
    }

    @Override
    public Module connectedModule() {
        return new ConnectedAppScreenControlModule();
    }
}
