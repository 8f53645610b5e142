/*
 * Built with device, OS and display sources by injection, obtainData builds a new OsInfoActionData
 * on each call and fills its device, OS and screen parts through their static from factories.
 * Values are read at call time and not cached. The order of the setter calls has no effect on the
 * output, because the serializer orders lines by its own field map.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.os;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.app.OsInfo;
import com.mivilin.rescuesdk.internal.deviceinfo.BasicDeviceInfo;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionDataService;
import com.mivilin.rescuesdk.internal.deviceinfo.system.BasicScreenData;
import com.mivilin.rescuesdk.internal.util.display.DisplayService;

/**
 * SDK specific ChatActionDataService. Collects basic device, OS and screen data.
 */
public class OsInfoAction implements ChatActionDataService {

    private BasicDeviceInfo deviceInfo;
    private OsInfo osInfo;
    private DisplayService displayService;

    @Inject
    public OsInfoAction(BasicDeviceInfo deviceInfo, OsInfo osInfo, DisplayService displayService) {
        this.deviceInfo = deviceInfo;
        this.osInfo = osInfo;
        this.displayService = displayService;
    }

    @Override
    public ChatActionData obtainData() {
        OsInfoActionData osData = new OsInfoActionData();
        osData.setDevice(DeviceData.from(deviceInfo));
        osData.setOs(BasicOsData.from(deviceInfo, osInfo));
        osData.setScreen(BasicScreenData.from(displayService));
        return osData;
    }

}
