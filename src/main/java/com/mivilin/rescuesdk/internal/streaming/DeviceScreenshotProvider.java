/*
 * Base screenshot provider that never asks for background state to be reported.
 */
package com.mivilin.rescuesdk.internal.streaming;

public abstract class DeviceScreenshotProvider implements ScreenshotProvider {

    @Override
    public boolean shouldReportBackgroundState() {
        return false;
    }

}
