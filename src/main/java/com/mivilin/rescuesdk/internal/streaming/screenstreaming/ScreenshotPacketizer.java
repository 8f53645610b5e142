/*
 * Contract for turning screenshots into packets: checking for a screen change, sending through the
 * given senders, resetting the screen, choosing quality and releasing resources.
 */
package com.mivilin.rescuesdk.internal.streaming.screenstreaming;

import com.mivilin.rescuesdk.internal.streaming.Quality;
import com.mivilin.rescuesdk.internal.streaming.ScreenshotProvider;
import com.mivilin.rescuesdk.internal.streaming.comm.RcPacketSender;

public interface ScreenshotPacketizer {

    boolean isScreenChanged(ScreenshotProvider screenshot);

    void requestPackets(RcPacketSender sender, RcPacketSender frameNumberProvider);

    void resetScreen();

    void setQuality(final Quality quality);

    void destroy();
}
