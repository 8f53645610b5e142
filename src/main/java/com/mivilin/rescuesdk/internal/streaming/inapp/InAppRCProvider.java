package com.mivilin.rescuesdk.internal.streaming.inapp;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.mivilin.rescuesdk.internal.app.DefaultOsInfo;
import com.mivilin.rescuesdk.internal.streaming.EventInjector;
import com.mivilin.rescuesdk.internal.streaming.IdentityScaler;
import com.mivilin.rescuesdk.internal.streaming.Quality;
import com.mivilin.rescuesdk.internal.streaming.Scaler;
import com.mivilin.rescuesdk.internal.streaming.Screenshot;
import com.mivilin.rescuesdk.internal.streaming.ScreenshotProvider;
import com.mivilin.rescuesdk.internal.streaming.inapp.viewmanager.ApiLevelDependentRootViewFinderFactory;
import com.mivilin.rescuesdk.internal.streaming.inapp.viewmanager.ViewManager;
import com.mivilin.rescuesdk.internal.streaming.screenstreaming.pixelformat.InputPixelFormat;

public class InAppRCProvider implements ScreenshotProvider, EventInjector {

    /**
     * One shared instance, so the RC and RV methods and their whiteboards all use the same
     * ViewManager and InAppRC.
     */
    private static InAppRCProvider instance;
    private ViewManager viewManager;
    private InAppRC handler;

    public static synchronized InAppRCProvider getInstance() {
        if (instance == null) {
            instance = new InAppRCProvider();
        }
        return instance;
    }

    private InAppRCProvider() {
        ApiLevelDependentRootViewFinderFactory rootViewFinderFactory = new ApiLevelDependentRootViewFinderFactory(
                new DefaultOsInfo());
        viewManager = new ViewManager(rootViewFinderFactory);
        handler = new InAppRC(viewManager);
    }

    public ViewManager getViewManager() {
        return viewManager;
    }

    @Override
    public void injectKeyEvent(int action, int type) {
        KeyEvent keyEvent = new KeyEvent(action, type);
        handler.inject(keyEvent);
    }

    @Override
    public void injectKeyEvent(KeyEvent keyEvent) {
        handler.inject(keyEvent);
    }

    @Override
    public void injectMotionEvent(long downTime, long when, int action, int x, int y) {
        // Ownership passes to InAppRC, which recycles the event after dispatch.
        MotionEvent event = MotionEvent.obtain(downTime, when, action, x, y, 0);
        handler.inject(event);
    }

    @Override
    public Screenshot screenshot() {
        Screenshot screenshot = handler.screenshot();
        argb_to_rgba(screenshot);

        return screenshot;
    }

    /**
     * Swaps red and blue, keeping alpha and green: 0x80112233 becomes 0x80332211. Returns the same
     * Screenshot with a new frame array, or null for null.
     */
    public static Screenshot argb_to_rgba(final Screenshot screenshot) {
        if (screenshot == null) {
            return null;
        }
        int[] converted = new int[screenshot.frame.length];
        for (int idx = 0; idx < screenshot.frame.length; ++idx) {
            final int c = screenshot.frame[idx];
            // Swap red and blue channels, keep alpha and green
            converted[idx] = ((c & 0xff) << 16) |
                             ((~0xffffff & c) >>> 24 << 24) |
                             ((0xff00 & c) >>> 8 << 8) |
                             ((0xff0000 & c) >>> 16);
        }
        screenshot.frame = converted;
        return screenshot;
    }

    @Override
    public InputPixelFormat getSourcePixelFormat() {
        return InputPixelFormat.ARGB32;
    }

    @Override
    public boolean shouldReportBackgroundState() {
        return true;
    }

    @Override
    public void destroy() {
        handler.release();
    }

    @Override
    public void setOnStopListener(OnStopListener onStopListener) {
        // Does nothing
    }

    @Override
    public Scaler getScaler() {
        return new IdentityScaler();
    }

    @Override
    public Screenshot screenshot(Quality quality) {
        // Quality is ignored; this is the same capture as the no-argument form.
        return screenshot();
    }
}
