/*
 * Reports this component to ComponentInfo consumers under the fixed name "SDK", with the SDK's
 * version string.
 */
package com.mivilin.rescuesdk.internal.app;

import com.google.inject.Singleton;
import com.mivilin.rescuesdk.api.RescueSDK;

@Singleton
public final class SdkComponentInfo implements ComponentInfo {
    @Override
    public String getVersionName() {
        return RescueSDK.getSDKVersion();
    }

    @Override
    public String getComponentName() {
        return "SDK";
    }
}
