package com.mivilin.rescuesdk.api.deviceinfo.os;

import com.mivilin.rescuesdk.api.deviceinfo.DeviceInfoSentEvent;

public class OsInfoSentEvent extends DeviceInfoSentEvent {
}
