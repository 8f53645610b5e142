package com.mivilin.rescuesdk.api.deviceinfo.battery;

import com.mivilin.rescuesdk.api.deviceinfo.DeviceInfoRequestedEvent;

public class BatteryInfoRequestedEvent extends DeviceInfoRequestedEvent {
}
