/*
 * Creates a WhiteboardCanvas with density-scaled default paints, adds it to the given view group
 * at the group's current measured size, and removes a canvas from whatever parent holds it.
 */
package com.mivilin.rescuesdk.internal.streaming.whiteboard;

import android.view.ViewGroup;

public class DefaultWhiteboardCanvasProvider implements WhiteboardCanvasProvider {

    public DefaultWhiteboardCanvasProvider() {
    }

    @Override
    public WhiteboardCanvas createCanvas(final ViewGroup viewGroup) {
        WhiteboardParams params = new DefaultWhiteboardParams(viewGroup.getContext());
        WhiteboardCanvas canvas = new WhiteboardCanvas(viewGroup.getContext(), params);

        // An unmeasured group gives a zero-size canvas.
        viewGroup.addView(canvas, new ViewGroup.LayoutParams(viewGroup.getMeasuredWidth(), viewGroup.getMeasuredHeight()));

        return canvas;
    }

    @Override
    public void destroyCanvas(final WhiteboardCanvas canvas) {
        ((ViewGroup) canvas.getParent()).removeView(canvas);
    }
}
