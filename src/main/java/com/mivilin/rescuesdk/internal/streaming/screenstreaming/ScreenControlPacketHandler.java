/*
 * Turns incoming remote-control packets into commands for a screenshot packetizer: control-event
 * packets with a recognized code change the stream quality, and set-screen packets reset the
 * screen. The packetizer is reached only through a private wrapper holding a weak reference, so
 * once the packetizer has been garbage collected every forwarded call does nothing. The boolean
 * result tells the caller whether the packet was handled here.
 */
package com.mivilin.rescuesdk.internal.streaming.screenstreaming;

import com.mivilin.rescuesdk.internal.streaming.Quality;
import com.mivilin.rescuesdk.internal.streaming.ScreenshotProvider;
import com.mivilin.rescuesdk.internal.streaming.comm.RcPacketHandler;
import com.mivilin.rescuesdk.internal.streaming.comm.RcPacketSender;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.ControlEventPacket;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.Packet;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.SetScreenPacket;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;

public class ScreenControlPacketHandler implements RcPacketHandler {

    private final Logger logger = InternalLoggerFactory.getLogger(getClass());
    
    /**
     * Built once in the constructor; the handler never keeps a strong reference to the packetizer
     * passed in.
     */
    private WeakPacketizer weakPacketizer;

    public ScreenControlPacketHandler(final ScreenshotPacketizer screenshotPacketizer) {
        weakPacketizer = new WeakPacketizer(screenshotPacketizer);
    }

    /**
     * Returns true for any SetScreenPacket and for control events with a recognized code; every
     * other packet type yields false.
     */
    @Override
    public boolean handleRcPacket(final Packet packet) {
        if (packet instanceof ControlEventPacket) {
            return onControlEvent((ControlEventPacket) packet);
        } else if (packet instanceof SetScreenPacket) {
            weakPacketizer.resetScreen();
            return true;
        }
        return false;
    }

    /**
     * Maps each recognized event code to a Quality, as named in its log line, and returns true;
     * any other code leaves quality unchanged and returns false.
     */
    private boolean onControlEvent(final ControlEventPacket packet) {
        switch (packet.getEvent()) {
            case 24:
                logger.info("Default quality selected.");
                weakPacketizer.setQuality(Quality.DEFAULT());
                break;
            case 25:
                logger.info("Low quality selected.");
                weakPacketizer.setQuality(Quality.LOW);
                break;
            case 26:
                logger.info("High quality selected.");
                weakPacketizer.setQuality(Quality.HIGH);
                break;
            case 27:
                logger.info("Medium quality selected.");
                weakPacketizer.setQuality(Quality.MED);
                break;
            // Codes 26 and 42 both select Quality.HIGH; only the log text differs.
            case 42:
                logger.info("High (jpeg) quality selected.");
                weakPacketizer.setQuality(Quality.HIGH);
                break;
            case 31:
                logger.info("Very low quality selected.");
                weakPacketizer.setQuality(Quality.MONO);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Delegates each call to the referent while it still exists; after collection the void methods
     * return without effect and isScreenChanged reports false.
     */
    private static class WeakPacketizer implements ScreenshotPacketizer {

        private WeakReference<ScreenshotPacketizer> targetPacketizer;

        private WeakPacketizer(ScreenshotPacketizer screenshotPacketizer) {
            this.targetPacketizer = new WeakReference<>(screenshotPacketizer);
        }

        @Override public boolean isScreenChanged(ScreenshotProvider screenshot) {
            // Reads the referent once into a local so it cannot be cleared between the null check
            // and the call.
            ScreenshotPacketizer packetizer = targetPacketizer.get();
            // A collected packetizer counts as an unchanged screen.
            return packetizer != null && packetizer.isScreenChanged(screenshot);
        }

        @Override public void requestPackets(RcPacketSender sender, RcPacketSender frameNumberProvider) {
            ScreenshotPacketizer packetizer = targetPacketizer.get();
            if (packetizer != null) {
                packetizer.requestPackets(sender, frameNumberProvider);
            }
        }

        @Override public void resetScreen() {
            ScreenshotPacketizer packetizer = targetPacketizer.get();
            if (packetizer != null) {
                packetizer.resetScreen();
            }
        }

        @Override public void setQuality(Quality quality) {
            ScreenshotPacketizer packetizer = targetPacketizer.get();
            if (packetizer != null) {
                packetizer.setQuality(quality);
            }
        }

        @Override
        public void destroy() {
            ScreenshotPacketizer packetizer = targetPacketizer.get();
            if (packetizer != null) {
                packetizer.destroy();
            }
        }
    }
}
