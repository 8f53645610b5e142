/*
 * Battery chat action service that produces the shorter L1BatteryActionData. When
 * BatteryInfoService returns null, as BatteryInfoServiceImpl does after a failed unregister, it
 * replies with ErrorChatActionData instead.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.battery;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionDataService;
import com.mivilin.rescuesdk.internal.deviceinfo.ErrorChatActionData;

public class L1BatteryAction implements ChatActionDataService {

    private BatteryInfoService batteryInfoService;

    @Inject
    public L1BatteryAction(BatteryInfoService batteryInfoService) {
        this.batteryInfoService = batteryInfoService;
    }

    public ChatActionData obtainData() {
        ChatActionData chatActionData = null;
        // May block for up to 2 seconds while BatteryInfoServiceImpl waits for the broadcast.
        final BatteryInfo batteryInfo = batteryInfoService.getBatteryInfo();
        if (batteryInfo == null) {
            chatActionData = new ErrorChatActionData();
        } else {
            chatActionData = L1BatteryActionData.from(batteryInfo);
        }
        return chatActionData;
    }
}
