package com.mivilin.rescuesdk.api.deviceinfo.mobilenetwork;

import com.mivilin.rescuesdk.api.deviceinfo.DeviceInfoRequestedEvent;

public class MobileNetworkInfoRequestedEvent extends DeviceInfoRequestedEvent {
}
