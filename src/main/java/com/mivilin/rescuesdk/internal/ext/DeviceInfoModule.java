package com.mivilin.rescuesdk.internal.ext;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.multibindings.MapBinder;
import com.mivilin.rescuesdk.api.ext.DeviceInfoExtension;

/**
 * Parts of {@link DeviceInfoExtension}, which answers the technician's device-information
 * requests. Before connecting, the session only lists the extension, so
 * Session.getExtension(DeviceInfoExtension.class) finds it; the connected session gets {@link
 * ConnectedDeviceInfoModule}.
 */
public class DeviceInfoModule implements ExtensionModule {

    @Override
    public Module bareModule() {
        return new AbstractModule() {
            @Override
            protected void configure() {
                MapBinder.newMapBinder(binder(), Class.class, Object.class, Extensions.class)
                        .addBinding(DeviceInfoExtension.class).toInstance(new DeviceInfoExtension() {
                        });
            }
        };
    }

    @Override
    public Module connectedModule() {
        return new ConnectedDeviceInfoModule();
    }
}
