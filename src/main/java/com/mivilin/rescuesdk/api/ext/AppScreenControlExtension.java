/*
 * Marker extension with no methods; its annotations name AppScreenControlModule as required and
 * DeviceScreenStreamingExtension as rejected.
 */
package com.mivilin.rescuesdk.api.ext;

import com.mivilin.rescuesdk.internal.ext.AppScreenControlModule;
import com.mivilin.rescuesdk.internal.ext.Requires;
import com.mivilin.rescuesdk.internal.session.Reject;

@Requires({AppScreenControlModule.class})
@Reject({"com.mivilin.rescuesdk.api.ext.DeviceScreenStreamingExtension"})
public interface AppScreenControlExtension extends Extension {
}
