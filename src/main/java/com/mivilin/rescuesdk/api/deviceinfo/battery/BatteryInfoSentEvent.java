package com.mivilin.rescuesdk.api.deviceinfo.battery;

import com.mivilin.rescuesdk.api.deviceinfo.DeviceInfoSentEvent;

public class BatteryInfoSentEvent extends DeviceInfoSentEvent {
}
