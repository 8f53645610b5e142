/*
 * Snapshot of the default display's width, height and depth, built by the static from method and
 * tagged with SCREEN field labels.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.system;

import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.DontSendIfDefault;
import com.mivilin.rescuesdk.internal.deviceinfo.Line;
import com.mivilin.rescuesdk.internal.util.display.Display;
import com.mivilin.rescuesdk.internal.util.display.DisplayService;

@DontSendIfDefault
@Line("SCREEN")
public class BasicScreenData extends ChatActionData {
    @Line("WIDTH")
    int width;

    @Line("HEIGHT")
    int height;

    @Line("DEPTH")
    int depth;

    /**
     * Reads all three values from one default display, so they describe the same display; each
     * call returns a new instance.
     */
    public static BasicScreenData from(DisplayService displayService) {
        BasicScreenData data = new BasicScreenData();
        Display display = displayService.getDefaultDisplay();

        data.width = display.getWidth();
        data.height = display.getHeight();
        data.depth = display.getDepth();

        return data;
    }
}
