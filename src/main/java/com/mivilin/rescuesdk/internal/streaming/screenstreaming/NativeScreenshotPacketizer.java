package com.mivilin.rescuesdk.internal.streaming.screenstreaming;

import android.graphics.Rect;

import com.mivilin.rescuesdk.internal.streaming.Quality;
import com.mivilin.rescuesdk.internal.streaming.Screenshot;
import com.mivilin.rescuesdk.internal.streaming.ScreenshotProvider;
import com.mivilin.rescuesdk.internal.streaming.comm.RcPacketSender;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.ScreenDeltaPacket;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.ScreenInfoPacket;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.ScreenInitPacket;
import com.mivilin.rescuesdk.internal.util.log.ExternalLoggerFactory;

import java.nio.ByteBuffer;

import org.slf4j.Logger;

/**
 * Hands each screenshot to native code, asks whether the frame changed, and sends the changed
 * region as a zipped delta. A change of quality or of screen size resets native state and resends
 * the setup packets.
 */
public class NativeScreenshotPacketizer implements ScreenshotPacketizer {

    private static Logger logger = ExternalLoggerFactory.getLogger(NativeScreenshotPacketizer.class);

    private Quality quality = Quality.DEFAULT();
    private boolean screenInfoSent;
    private ByteBuffer screenBuffer;
    private ByteBuffer deltaBuffer;
    private byte[] deltaBufferArray;
    private int width;
    private int height;
    /**
     * Filled by native code with the bounds of the latest delta.
     */
    private Rect changesRect = new Rect();

    static {
        // Both libraries load once, at class initialisation. If one is missing, class loading
        // fails and the class cannot be used.
        System.loadLibrary("yuv");
        System.loadLibrary("packetizer");
    }

    @Override
    public boolean isScreenChanged(ScreenshotProvider screenshotProvider) {
        try {
            Screenshot screenshot = screenshotProvider.screenshot(quality);

            // A missing screenshot counts as unchanged, so the caller waits and polls again.
            if (screenshot == null) {
                return false;
            }

            // Width and height start at 0, so the first screenshot also takes this path. A size
            // change forces the info and init packets to be resent with the new dimensions.
            if (screenshot.width != width ||
                    screenshot.height != height) {
                screenInfoSent = false;
                nativeDestroy();
            }
            width = screenshot.width;
            height = screenshot.height;

            // The previous buffer is handed back for reuse, and the returned buffer replaces it.
            screenBuffer = screenshot.copyToBuffer(screenBuffer);

            pushNewScreenshotToNative();

            return nativeIsScreenChanged();
        } catch (Exception e) {
            logger.error("Unable to capture screen for packetizing.");
            return false;
        }
    }

    /**
     * Stride is 4 bytes per pixel with no row padding, e.g. width 1080 gives 4320. Offset 0 means
     * the pixels start at the beginning of the buffer.
     */
    private void pushNewScreenshotToNative() {
        switch (quality){
            case MONO:
                nativeOnNewScreenshotMono(screenBuffer, width, height, 4 * width, 0);
                break;
            case LOW:
                nativeOnNewScreenshotLow(screenBuffer, width, height, 4 * width, 0);
                break;
            case MED:
                nativeOnNewScreenshotMedium(screenBuffer, width, height, 4 * width, 0);
                break;
            case HIGH:
                nativeOnNewScreenshot(screenBuffer, width, height, 4 * width, 0);
                break;
        }
    }

    @Override
    public synchronized void requestPackets(RcPacketSender controlPacketSender, RcPacketSender progressivePacketSender) {
        // On the first request after a reset, the setup packets go out before any delta.
        if (!screenInfoSent) {
            sendQualityChangeAcknowledgementPackets(progressivePacketSender, controlPacketSender);
            controlPacketSender.sendPacket(new ScreenInfoPacket(width, height, 32));
            progressivePacketSender.sendPacket(new ScreenInitPacket(width, height, 6, true));
            // Only setQuality, resetScreen and a size change in isScreenChanged clear this flag.
            screenInfoSent = true;
        }

        // Relies on isScreenChanged having pushed a frame first. The returned length, not the
        // array length, marks the valid bytes, because the array may be larger from an earlier
        // delta.
        int deltaBufferLength = obtainScreenDelta();

        progressivePacketSender.sendPacket(ScreenDeltaPacket.createZipped(
                deltaBufferArray,
                deltaBufferLength,
                changesRect.left,
                changesRect.right,
                changesRect.top,
                changesRect.bottom));
    }

    private void sendQualityChangeAcknowledgementPackets(RcPacketSender progressivePacketSender, RcPacketSender controlPacketSender) {
        progressivePacketSender.sendPacket(new ScreenInfoPacket(width,height,quality));
        controlPacketSender.sendPacket(new ScreenInitPacket(width,height,quality,true));
    }

    private int obtainScreenDelta() {
        // The size is read first so the direct buffer can grow before native code writes into it.
        int deltaSize = nativeGetDeltaSize();
        growDeltaBuffer(deltaSize);

        nativeCopyDeltasIntoBuffer(deltaBuffer, 0, changesRect);

        deltaBuffer.position(0);
        // Native code fills the direct buffer. The bytes are copied into a heap array because the
        // packet is built from a byte array.
        deltaBuffer.get(deltaBufferArray, 0, deltaSize);
        return deltaSize;
    }

    /**
     * The buffers only ever grow, so a smaller delta reuses the larger ones. The direct buffer and
     * the array are always replaced together and keep equal capacity.
     */
    private void growDeltaBuffer(int newSize) {
        if (deltaBuffer == null || deltaBuffer.capacity() < newSize) {
            deltaBuffer = ByteBuffer.allocateDirect(newSize);
            deltaBufferArray = new byte[newSize];
        }
    }

    @Override
    public void resetScreen() {
        // Reapplying the current quality clears the sent flag and the native state without
        // changing quality.
        setQuality(quality);
    }


    @Override
    public void setQuality(Quality quality) {
        // Clearing screenInfoSent makes the next requestPackets resend the setup packets carrying
        // the new quality.
        this.quality = quality;
        screenInfoSent = false;
        nativeDestroy();
    }

    // NOT THREADSAFE!!!
    @Override
    public void destroy() {
        nativeDestroy();
        // Nulling the buffers makes the next growDeltaBuffer allocate new ones and the next
        // copyToBuffer receive null.
        deltaBuffer = null;
        deltaBufferArray = null;
        screenBuffer = null;
    }

    private native void nativeOnNewScreenshot(ByteBuffer screenBuffer, int screenWidth, int screenHeight,
                                              int stride, int screenBufferOffset);

    private native void nativeOnNewScreenshotMono(ByteBuffer screenBuffer, int screenWidth, int screenHeight,
                                                  int stride, int screenBufferOffset);

    private native void nativeOnNewScreenshotLow(ByteBuffer screenBuffer, int screenWidth, int screenHeight,
                                                 int stride, int screenBufferOffset);

    private native void nativeOnNewScreenshotMedium(ByteBuffer screenBuffer, int screenWidth, int screenHeight,
                                                    int stride, int screenBufferOffset);

    private native boolean nativeIsScreenChanged();

    private native int nativeCopyDeltasIntoBuffer(ByteBuffer deltaBuffer, int deltaBufferOffset,
                                                  Rect changesRect);

    private native int nativeGetDeltaSize();

    private native void nativeDestroy();
}
