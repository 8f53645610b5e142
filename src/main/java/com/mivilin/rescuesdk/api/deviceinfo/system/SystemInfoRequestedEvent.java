package com.mivilin.rescuesdk.api.deviceinfo.system;

import com.mivilin.rescuesdk.api.deviceinfo.DeviceInfoRequestedEvent;

public class SystemInfoRequestedEvent extends DeviceInfoRequestedEvent {
}
