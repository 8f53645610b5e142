package com.mivilin.rescuesdk.api.ext;

import com.mivilin.rescuesdk.internal.ext.DeviceScreenStreamingModule;
import com.mivilin.rescuesdk.internal.ext.Requires;
import com.mivilin.rescuesdk.internal.session.Reject;

/**
 * Streams the whole device screen through media projection. The app screen extensions name this
 * one in their Reject, and it names them here, so the two kinds are never used together.
 */
@Requires({DeviceScreenStreamingModule.class})
@Reject({"com.mivilin.rescuesdk.api.ext.AppScreenStreamingExtension",
        "com.mivilin.rescuesdk.api.ext.AppScreenControlExtension",
        "com.mivilin.rescuesdk.api.ext.DisplayStreamingExtension"})
public interface DeviceScreenStreamingExtension extends Extension {
}
