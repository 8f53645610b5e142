package com.mivilin.rescuesdk.api.ext;

import com.mivilin.rescuesdk.internal.ext.AppScreenStreamingModule;
import com.mivilin.rescuesdk.internal.ext.Requires;
import com.mivilin.rescuesdk.internal.session.Reject;

/**
 * @deprecated use {@link AppScreenStreamingExtension}.
 */
@Requires({AppScreenStreamingModule.class})
@Reject("com.mivilin.rescuesdk.api.ext.DeviceScreenStreamingExtension")
@Deprecated
public interface DisplayStreamingExtension extends Extension {
}
