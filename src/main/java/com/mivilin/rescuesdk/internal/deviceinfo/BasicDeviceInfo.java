/*
 * Read-only view of device facts: build identifiers, name, brand, model, manufacturer, OS version
 * numbers, memory, baseband, CPU type and a root check.
 */
package com.mivilin.rescuesdk.internal.deviceinfo;

import com.mivilin.rescuesdk.internal.deviceinfo.memory.MemoryInfo;

public interface BasicDeviceInfo {
    String getAndroidBuildNumber();

    String getDeviceName();

    String getDeviceBrand();

    String getDeviceModel();

    String getDeviceManufacturer();

    int[] getOSVersionAsArray();

    MemoryInfo getMemoryInfo();

    String getBasebandVersion();

    boolean isCpuArm();

    String getCpuType();

    boolean isRooted();
}
