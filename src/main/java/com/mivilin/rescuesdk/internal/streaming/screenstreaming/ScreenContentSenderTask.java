package com.mivilin.rescuesdk.internal.streaming.screenstreaming;

import com.mivilin.rescuesdk.internal.comm.Waiter;
import com.mivilin.rescuesdk.internal.streaming.ScreenshotProvider;
import com.mivilin.rescuesdk.internal.streaming.comm.RcPacketSender;

/**
 * Each run() performs one step: it sends packets if the screen changed, otherwise it waits
 * POLL_WAIT ms. The caller repeats it.
 */
public class ScreenContentSenderTask implements Runnable {
    private final ScreenshotPacketizer packetizer;
    private final ScreenshotProvider screen;
    private final RcPacketSender controlPacketSender;
    private final RcPacketSender progressivePacketSender;
    private final Waiter waiter;
    private static final int POLL_WAIT = 200;

    private ContentStreamer.OnInterruptedListener onInterruptedListener;

    public ScreenContentSenderTask(ScreenshotPacketizer packetizer, ScreenshotProvider screen, RcPacketSender controlPacketSender, RcPacketSender progressivePacketSender, Waiter waiter) {
        this.packetizer = packetizer;
        this.screen = screen;
        this.controlPacketSender = controlPacketSender;
        this.progressivePacketSender = progressivePacketSender;
        this.waiter = waiter;

        screen.setOnStopListener(() -> {
            // The listener is read once into a local, so clearing it concurrently cannot cause a
            // null call. A stop that comes before a listener is set is dropped.
            ContentStreamer.OnInterruptedListener listener = this.onInterruptedListener;
            if (listener != null) {
                listener.onInterrupted();
            }
        });
    }

    @Override
    public void run() {
        if (packetizer.isScreenChanged(screen)) {
            packetizer.requestPackets(controlPacketSender, progressivePacketSender);
        } else {
            // Waiting only when nothing changed lets changes go out back to back, while idle
            // polling stays at about 5 checks per second.
            waiter.waitMillis(POLL_WAIT);
        }
    }

    public void destroy() {
        screen.destroy();
        packetizer.destroy();
    }

    public void setOnInterruptedListener(ContentStreamer.OnInterruptedListener listener) {
        this.onInterruptedListener = listener;
    }
}
