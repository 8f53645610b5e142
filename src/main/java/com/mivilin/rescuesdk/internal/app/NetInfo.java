/*
 * Supplies a text label for the device's current network type.
 */
package com.mivilin.rescuesdk.internal.app;

public interface NetInfo {
    String getNetworkType();
}
