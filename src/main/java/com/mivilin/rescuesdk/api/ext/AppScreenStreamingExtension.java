package com.mivilin.rescuesdk.api.ext;

import com.mivilin.rescuesdk.internal.ext.AppScreenStreamingModule;
import com.mivilin.rescuesdk.internal.ext.Requires;
import com.mivilin.rescuesdk.internal.session.Reject;

/* AppScreenStreamingModule extension to a Session allowing to stream host Application screen */
@Requires({AppScreenStreamingModule.class})
@Reject("com.mivilin.rescuesdk.api.ext.DeviceScreenStreamingExtension")
public interface AppScreenStreamingExtension extends Extension {
}
