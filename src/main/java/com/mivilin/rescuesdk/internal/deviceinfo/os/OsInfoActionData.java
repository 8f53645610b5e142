/*
 * Holds the three collected parts for serialization; the fields carry no @Line, so the serializer
 * picks each one up only if its type has a class-level @Line, as DeviceData and BasicOsData do,
 * and the class-level @DontSendIfDefault drops any part left null.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.os;

import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.DontSendIfDefault;
import com.mivilin.rescuesdk.internal.deviceinfo.system.BasicScreenData;

/**
 * SDK specific ChatActionData. Contains the collected device, OS and screen data.
 */
@DontSendIfDefault
public class OsInfoActionData extends ChatActionData {

    private DeviceData device;
    private BasicOsData os;
    private BasicScreenData screen;

    public void setScreen(BasicScreenData screen) {
        this.screen = screen;
    }

    public void setDevice(DeviceData device) {
        this.device = device;
    }

    public void setOs(BasicOsData os) {
        this.os = os;
    }

}
