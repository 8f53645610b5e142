package com.mivilin.rescuesdk.internal.ext;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.multibindings.MapBinder;
import com.mivilin.rescuesdk.api.ext.DeviceScreenStreamingExtension;

/**
 * Parts of {@link DeviceScreenStreamingExtension}, which streams the whole device screen through
 * media projection. Before connecting, the session only lists the extension, so
 * Session.getExtension(DeviceScreenStreamingExtension.class) finds it; the connected session gets
 * {@link ConnectedDeviceScreenStreamingModule}.
 */
public class DeviceScreenStreamingModule implements ExtensionModule {

    @Override
    public Module bareModule() {
        return new AbstractModule() {
            @Override
            protected void configure() {
                MapBinder.newMapBinder(binder(), Class.class, Object.class, Extensions.class)
                        .addBinding(DeviceScreenStreamingExtension.class).toInstance(new DeviceScreenStreamingExtension() {
                        });
            }
        };
    }

    @Override
    public Module connectedModule() {
        return new ConnectedDeviceScreenStreamingModule();
    }
}
