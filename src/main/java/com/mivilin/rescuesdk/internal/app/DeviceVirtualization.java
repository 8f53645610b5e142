package com.mivilin.rescuesdk.internal.app;

/**
 * Reports the "DeviceType" session feature value.
 */
public interface DeviceVirtualization {

    int getId();
}
