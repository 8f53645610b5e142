package com.mivilin.rescuesdk.api.deviceinfo.mobilenetwork;

import com.mivilin.rescuesdk.api.deviceinfo.DeviceInfoRequestedEvent;

public class TelephonyInfoRequestedEvent extends DeviceInfoRequestedEvent {
}
