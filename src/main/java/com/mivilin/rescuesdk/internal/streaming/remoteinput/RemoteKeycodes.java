package com.mivilin.rescuesdk.internal.streaming.remoteinput;

public interface RemoteKeycodes {
    int INPUT_KEY_PRESS = 1;
    int INPUT_KEY_RELEASE = 0;
    /**
     * Marks keyboard packets whose keycode is a clipboard character.
     */
    int TECHNICIAN_LAYOUT_KEY_UP = 65540;

    int MOUSE_ACTION_MOVE    = 0;
    int MOUSE_ACTION_PRESS   = 1;
    int MOUSE_ACTION_RELEASE = 2;
    int MOUSE_ACTION_SCROLL  = 4;
}
