package com.mivilin.rescuesdk.api.deviceinfo.storage;

import com.mivilin.rescuesdk.api.deviceinfo.DeviceInfoRequestedEvent;

public class StorageInfoRequestedEvent extends DeviceInfoRequestedEvent {
}
