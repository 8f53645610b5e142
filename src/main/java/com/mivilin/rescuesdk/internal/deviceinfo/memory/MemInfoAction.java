/*
 * Builds memory data on demand. Each obtainData call creates a new MemInfoActionData and fills it
 * from the injected BasicDeviceInfo's memory info, so no state is kept between calls.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.memory;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.deviceinfo.BasicDeviceInfo;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionDataService;

public class MemInfoAction implements ChatActionDataService {

    private BasicDeviceInfo deviceInfo;

    @Inject
    public MemInfoAction(BasicDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public ChatActionData obtainData() {
        MemInfoActionData memInfoActionData = new MemInfoActionData();
        // populate returns this same instance, so its return value is not needed.
        memInfoActionData.populate(deviceInfo.getMemoryInfo());
        return memInfoActionData;
    }

}
