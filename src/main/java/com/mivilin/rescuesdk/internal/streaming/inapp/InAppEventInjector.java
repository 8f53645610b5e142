package com.mivilin.rescuesdk.internal.streaming.inapp;

import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.mivilin.rescuesdk.internal.streaming.EventInjector;

import java.lang.reflect.Method;

public class InAppEventInjector implements EventInjector {
    private final static String TAG = "InAppEventInjector";

    private Method mInputManager_getInstance;
    private Method mInputManager_injectInputEvent;

    public InAppEventInjector() {
        try {
            // InputManager.getInstance and injectInputEvent are looked up by reflection. If lookup
            // fails, the fields stay null, and every later injection fails inside
            // invokeInjectInputEvent and is only logged.
            Class<?> c = Class.forName("android.hardware.input.InputManager");
            mInputManager_getInstance = c.getMethod("getInstance");
            mInputManager_injectInputEvent = c.getMethod("injectInputEvent",
                                                         new Class[]{InputEvent.class, int.class});
        } catch (Exception e) {
            Log.e(TAG, "obtaining input manager failed: " + e);
        }
    }

    @Override
    public void injectKeyEvent(int action, int type) {
        long when = SystemClock.uptimeMillis();
        KeyEvent event = new KeyEvent(when, when, action, type, 0 /* repeat */,
                                      0 /* metaState */, -1 /* deviceId */, 0 /* scanCode */, 0 /* flags */,
                                      InputDevice.SOURCE_KEYBOARD);
        invokeInjectInputEvent(event);
    }

    @Override
    public void injectKeyEvent(KeyEvent keyEvent) {
        invokeInjectInputEvent(keyEvent);
    }

    @Override
    public void injectMotionEvent(long downTime, long when, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(downTime, when, action, x, y, 0 /* pressure */);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);

        invokeInjectInputEvent(event);

        // Recycled only after the injection call returns, so the pooled event is not reused while
        // it is being injected.
        event.recycle();
    }

    /**
     * Errors are logged, never thrown, so callers cannot tell whether an injection took effect.
     */
    private void invokeInjectInputEvent(InputEvent m) {
        try {
            Object im = mInputManager_getInstance.invoke(null);
            mInputManager_injectInputEvent.invoke(im, m, 2 /* wait for finish */);
        } catch (Exception e) {
            Log.e(TAG, "InputManager call failed: " + e);
        }
    }
}
