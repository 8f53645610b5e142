package com.mivilin.rescuesdk.internal.streaming;

import com.mivilin.rescuesdk.internal.streaming.screenstreaming.pixelformat.InputPixelFormat;

/**
 * Interface for providing a Screenshot
 */
public interface ScreenshotProvider {

    /**
     * Takes a Screenshot
     *
     * @return a {@link Screenshot}
     */
    Screenshot screenshot();

    /**
     * By default calls {@link ScreenshotProvider#screenshot()}. Implementations supporting quality based screenshot taking override this
     * @param quality the desired quality of the screenshot
     * @return
     */
    default Screenshot screenshot(final Quality quality) {
        return screenshot();
    }

    /**
     * Releases all resource used by ScreenshotProvider
     */
    void destroy();

    InputPixelFormat getSourcePixelFormat();

    /**
     * Sets a listener which will be notified when this provider has stopped taking screenshots
     * @param listener the listener
     */
    void setOnStopListener(OnStopListener listener);

    /**
     * Decides if this screenshot provider needs to report the background state of the app
     * to the agent
     *
     * @return true if it is needed
     */
    boolean shouldReportBackgroundState();

    /**
     * Returns a new IdentityScaler on every call unless an implementation overrides this.
     */
    default Scaler getScaler() {
        return new IdentityScaler();
    }

    interface OnStopListener {
        void onStop();
    }
}
