package com.mivilin.rescuesdk.api.deviceinfo.os;

import com.mivilin.rescuesdk.api.deviceinfo.DeviceInfoRequestedEvent;

public class OsInfoRequestedEvent extends DeviceInfoRequestedEvent {
}
