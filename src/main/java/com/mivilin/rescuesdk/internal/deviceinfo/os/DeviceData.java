/*
 * Puts the device name on the DEVICE block's MANUFACTURER line; MODEL is always an empty string,
 * and since no @DontSendIfDefault applies here it is still written, as "DEVICE.MODEL@".
 */
package com.mivilin.rescuesdk.internal.deviceinfo.os;

import com.mivilin.rescuesdk.internal.deviceinfo.BasicDeviceInfo;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.Line;

/**
 * Class for basic device information.
 */
@Line("DEVICE")
public class DeviceData extends ChatActionData {

    @Line("MANUFACTURER")
    String manufacturer;

    @Line("MODEL")
    String model;

    public static DeviceData from(BasicDeviceInfo deviceInfo) {
        final DeviceData deviceData = new DeviceData();
        deviceData.manufacturer = deviceInfo.getDeviceName();
        deviceData.model = "";
        return deviceData;
    }
}
