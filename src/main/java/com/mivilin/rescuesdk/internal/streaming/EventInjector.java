package com.mivilin.rescuesdk.internal.streaming;

import android.view.KeyEvent;

/**
 * Remote control event injector
 */
public interface EventInjector {

    /**
     * Inject key event by key code
     *
     * @param action action
     * @param keyCode key code
     */
    void injectKeyEvent(int action, int keyCode);

    /**
     * Inject key event object
     *
     * @param keyEvent key event
     */
    void injectKeyEvent(KeyEvent keyEvent);

    /**
     * Inject motion event
     *
     * @param downTime down event
     * @param eventTime time of event
     * @param action action
     * @param x x position
     * @param y y position
     */
    void injectMotionEvent(long downTime, long eventTime, int action, int x, int y);
}
