package com.mivilin.rescuesdk.api.ext;

import com.mivilin.rescuesdk.internal.ext.DeviceInfoModule;
import com.mivilin.rescuesdk.internal.ext.Requires;

/**
 * Lets the technician read device information (battery, memory, network, OS, storage, system).
 */
@Requires({DeviceInfoModule.class})
public interface DeviceInfoExtension extends Extension {
}
