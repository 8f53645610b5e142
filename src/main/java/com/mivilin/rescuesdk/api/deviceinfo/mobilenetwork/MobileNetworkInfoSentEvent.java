package com.mivilin.rescuesdk.api.deviceinfo.mobilenetwork;

import com.mivilin.rescuesdk.api.deviceinfo.DeviceInfoSentEvent;

public class MobileNetworkInfoSentEvent extends DeviceInfoSentEvent {
}
