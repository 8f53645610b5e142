package com.mivilin.rescuesdk.internal.streaming.eventinjection;

/**
 * Action values are the remote side's codes, not KeyEvent or MotionEvent constants.
 * JavaInjectorAdapter maps key 1 to down and 0 to up, and touch or track 0 to move, 1 to down and
 * 2 to up. It drops other codes, except in the three-argument key form, which turns them into up.
 */
public interface RescueEventInjector {

    /**
     * Injects key event into Android.
     *
     * @param action   The type of key event. {@link android.view.KeyEvent}
     * @param type     Keycode pressed. {@link android.view.KeyEvent}
     * @param metaCode a bitfield that mask a keypress, metacode {@link android.view.KeyEvent}
     */
    void injectKeyEvent(int action, int type, int metaCode);

    /**
     * Injects key event into Android
     * This version does not change the code.
     *
     * @param keyAction the action (up or down)
     * @param keyCode   the type of key, like esc, delete, etc.
     */
    void injectKeyEvent(int keyAction, int keyCode);

    /**
     * Injects key event into Android.
     *
     * @param keyAction the action (up or down)
     * @param keyCode   the type of key, like esc, delete, etc.
     */
    void injectKeyEvent2(int keyAction, int keyCode);

    /**
     * Touch key events like Home or Back.
     *
     * @param keyAction Action type: Up or Down
     * @param keyCode   Keycode
     */
    void injectTouchKeyEvent(int keyAction, int keyCode);


    /**
     * Touch event
     *
     * @param actionType Action type: Up, Down or Move
     * @param x          x coord of the touch point
     * @param y          y coord of the touch point
     * @param screenX    screen width on the remote side
     * @param screenY    screen height on the remote side
     */
    void injectTouchEvent(int actionType, int x, int y, int screenX, int screenY);

    /**
     * Track event by finger
     *
     * @param actionType Action type: Up, Down or Move
     * @param x          pixels of mouse moving to horizontal
     * @param y          pixels of mouse moving to vertical
     */
    void injectTrackEvent(int actionType, int x, int y);

}
