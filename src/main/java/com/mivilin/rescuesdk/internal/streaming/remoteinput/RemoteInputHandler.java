package com.mivilin.rescuesdk.internal.streaming.remoteinput;

/**
 * Each method returns whether the input was handled. InputPacketHandler passes the result back
 * unchanged.
 */
public interface RemoteInputHandler {

    boolean onKeyEvent(int event, int keycode);

    boolean onMouseEvent(int x, int y, int action);

    boolean onFocusLost();
}
