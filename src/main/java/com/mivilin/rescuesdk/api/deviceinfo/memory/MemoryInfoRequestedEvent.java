package com.mivilin.rescuesdk.api.deviceinfo.memory;

import com.mivilin.rescuesdk.api.deviceinfo.DeviceInfoRequestedEvent;

public class MemoryInfoRequestedEvent extends DeviceInfoRequestedEvent {
}
