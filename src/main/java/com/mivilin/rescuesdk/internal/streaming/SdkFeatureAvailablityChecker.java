/*
 * Fixed answers for the SDK: the display view is always reported available, and event injection
 * never is.
 */
package com.mivilin.rescuesdk.internal.streaming;

public class SdkFeatureAvailablityChecker implements FeatureAvailabilityChecker {
    public boolean isDisplayViewAvailable() {
        return true;
    }

    public boolean isEventInjectionAvailable() {
        return false;
    }
}
