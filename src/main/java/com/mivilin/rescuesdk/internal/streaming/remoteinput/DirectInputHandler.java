package com.mivilin.rescuesdk.internal.streaming.remoteinput;

import android.view.KeyEvent;

import com.mivilin.rescuesdk.internal.streaming.eventinjection.JavaInjectorAdapter;

/**
 * Injects the technician's input straight into the app: keys are translated to Android key codes,
 * and mouse press, move and release become touch down, move and up at the same coordinates.
 */
public class DirectInputHandler implements RemoteInputHandler {

    private final JavaInjectorAdapter injector;
    private final KeycodeTranslator keycodeTranslator;

    public DirectInputHandler(JavaInjectorAdapter injector, KeycodeTranslator keycodeTranslator) {
        this.injector = injector;
        this.keycodeTranslator = keycodeTranslator;
    }

    /**
     * @param event   RemoteKeycodes.INPUT_KEY_PRESS or INPUT_KEY_RELEASE
     * @param keycode a Windows virtual-key code
     * @return false for keys without an Android key code and for other events
     */
    @Override
    public boolean onKeyEvent(int event, int keycode) {
        final int androidKeycode = keycodeTranslator.translate(keycode);
        if (androidKeycode == KeyEvent.KEYCODE_UNKNOWN
                || (event != RemoteKeycodes.INPUT_KEY_PRESS && event != RemoteKeycodes.INPUT_KEY_RELEASE)) {
            return false;
        }
        injector.injectKeyEvent(event, androidKeycode);
        return true;
    }

    /**
     * Scrolling is not injected and reports false.
     */
    @Override
    public boolean onMouseEvent(int x, int y, int action) {
        switch (action) {
            case RemoteKeycodes.MOUSE_ACTION_MOVE:
            case RemoteKeycodes.MOUSE_ACTION_PRESS:
            case RemoteKeycodes.MOUSE_ACTION_RELEASE:
                // The injector uses the same codes: 0 move, 1 down, 2 up.
                injector.injectTouchEvent(action, x, y, 0, 0);
                return true;
            default:
                return false;
        }
    }

    /**
     * Nothing is held down between events, so there is nothing to release.
     */
    @Override
    public boolean onFocusLost() {
        return true;
    }
}
