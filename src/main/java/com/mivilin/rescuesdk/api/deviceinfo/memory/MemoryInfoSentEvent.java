package com.mivilin.rescuesdk.api.deviceinfo.memory;

import com.mivilin.rescuesdk.api.deviceinfo.DeviceInfoSentEvent;

public class MemoryInfoSentEvent extends DeviceInfoSentEvent {
}
