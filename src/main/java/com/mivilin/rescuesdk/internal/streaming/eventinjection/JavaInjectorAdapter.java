package com.mivilin.rescuesdk.internal.streaming.eventinjection;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.mivilin.rescuesdk.internal.streaming.EventInjector;
import com.mivilin.rescuesdk.internal.util.system.SystemClockWrapper;

/**
 * Event injector which uses {@link EventInjector} Java Injection event
 * which modifies down and up times.
 */
public class JavaInjectorAdapter implements RescueEventInjector {
    private final EventInjector injector;
    private SystemClockWrapper systemClockWrapper;
    /**
     * Down time of the latest ACTION_DOWN sent by sendMotionEvent. Moves and ups reuse it so they
     * belong to the same gesture. It stays 0 until the first down.
     */
    private long downTime;

    /**
     * Creates an adapter for the given Java Event Injector.
     *
     * @param injector The injector to use.
     */
    public JavaInjectorAdapter(EventInjector injector, SystemClockWrapper clockWrapper) {
        this.injector = injector;
        this.systemClockWrapper = clockWrapper;
    }

    // Remote key actions: 1 = down, 0 = up
    @Override
    public void injectKeyEvent(int action, int code) {
        // Actions other than 1 and 0 are dropped without injecting anything.
        if (action == 1) {
            injector.injectKeyEvent(KeyEvent.ACTION_DOWN, code);
        } else if (action == 0) {
            injector.injectKeyEvent(KeyEvent.ACTION_UP, code);
        }
    }

    @Override
    public void injectKeyEvent2(int action, int keyCode) {
        injectKeyEvent(action, keyCode);
    }

    @Override
    public void injectKeyEvent(int action, int type, int metaState) {
        // Unlike the two-argument form, any action other than 1 becomes ACTION_UP. The time comes
        // from SystemClock directly, not from the wrapper.
        long time = SystemClock.uptimeMillis();
        KeyEvent event = new KeyEvent(time, time,
                                      (action == 1) ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP,
                                      type, 0, metaState);
        injector.injectKeyEvent(event);
    }

    @Override
    public void injectTouchKeyEvent(int action, int keyCode) {
        injectKeyEvent(action, keyCode);
    }

    // Remote touch actions: 0 = move, 1 = down, 2 = up
    @Override
    public void injectTouchEvent(int action, int x, int y, int deviceWidth, int deviceHeight) {
        switch (action) {
            case 2: {
                sendMotionEvent(MotionEvent.ACTION_UP, x, y);
            }
            break;
            case 1: {
                sendMotionEvent(MotionEvent.ACTION_DOWN, x, y);
            }
            break;
            case 0: {
                sendMotionEvent(MotionEvent.ACTION_MOVE, x, y);
            }
            break;
        }
    }

    @Override
    public void injectTrackEvent(int action, int dx, int dy) {
        switch (action) {
            // Down and up carry position 0,0. Only moves carry the dx, dy values.
            case 2: {
                sendMotionEvent(MotionEvent.ACTION_UP, 0, 0);
            }
            break;
            case 1: {
                sendMotionEvent(MotionEvent.ACTION_DOWN, 0, 0);
            }
            break;
            case 0: {
                sendMotionEvent(MotionEvent.ACTION_MOVE, dx, dy);
            }
            break;
        }
    }

    private void sendMotionEvent(int action, int x, int y) {
        long now = systemClockWrapper.uptimeMillis();

        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }

        injector.injectMotionEvent(downTime, now, action, x, y);
    }
}
