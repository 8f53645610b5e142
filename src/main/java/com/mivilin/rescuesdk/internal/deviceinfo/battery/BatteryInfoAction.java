/*
 * Chat action service for battery data. obtainData asks BatteryInfoService for a reading and
 * converts it to BatteryInfoActionData, or returns ErrorChatActionData when the service returns
 * null.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.battery;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionDataService;
import com.mivilin.rescuesdk.internal.deviceinfo.ErrorChatActionData;

public class BatteryInfoAction implements ChatActionDataService {

    private BatteryInfoService batteryInfoService;

    @Inject
    public BatteryInfoAction(BatteryInfoService batteryInfoService) {
        this.batteryInfoService = batteryInfoService;
    }

    public ChatActionData obtainData() {
        ChatActionData chatActionData = null;
        // With BatteryInfoServiceImpl, this call can block for up to 2 seconds while it waits for
        // the battery broadcast.
        final BatteryInfo batteryInfo = batteryInfoService.getBatteryInfo();
        if (batteryInfo == null) {
            chatActionData = new ErrorChatActionData();
        } else {
            chatActionData = BatteryInfoActionData.from(batteryInfo);
        }
        return chatActionData;
    }
}
