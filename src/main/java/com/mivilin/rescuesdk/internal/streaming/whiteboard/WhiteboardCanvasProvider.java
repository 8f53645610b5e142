/*
 * Contract for creating a whiteboard canvas inside a host view group and destroying it later.
 */
package com.mivilin.rescuesdk.internal.streaming.whiteboard;

import android.view.ViewGroup;

/**
 * Provides and destroys canvas view.
 *
 */
public interface WhiteboardCanvasProvider {

    WhiteboardCanvas createCanvas(ViewGroup hostView);

    void destroyCanvas(WhiteboardCanvas canvas);
}
