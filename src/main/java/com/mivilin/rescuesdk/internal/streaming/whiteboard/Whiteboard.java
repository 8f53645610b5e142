/*
 * Operations a whiteboard receives: start, pointer toggle, drawing mode, pencil down, move and up,
 * and clear.
 */
package com.mivilin.rescuesdk.internal.streaming.whiteboard;

public interface Whiteboard {
    void onCreate();

    void togglePointer(boolean pointerOn);

    void onDrawingOn();

    void onPencilDown(int x, int y);

    void onPencilMoveTo(int x, int y);

    void onPencilUp();

    void onClear();

}
