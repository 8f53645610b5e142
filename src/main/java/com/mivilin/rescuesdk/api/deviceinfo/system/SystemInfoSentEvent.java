package com.mivilin.rescuesdk.api.deviceinfo.system;

import com.mivilin.rescuesdk.api.deviceinfo.DeviceInfoSentEvent;

public class SystemInfoSentEvent extends DeviceInfoSentEvent {
}
