package com.mivilin.rescuesdk.api.deviceinfo.storage;

import com.mivilin.rescuesdk.api.deviceinfo.DeviceInfoSentEvent;

public class StorageInfoSentEvent extends DeviceInfoSentEvent {
}
