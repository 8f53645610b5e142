/*
 * Produces full line data on demand. Each obtainData call creates a LineInfoActionData and
 * populates it from the injected LineInfoService.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.mobilenetwork;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionDataService;

public class LineInfoAction implements ChatActionDataService {

    private LineInfoService lineInfoService;

    @Inject
    public LineInfoAction(LineInfoService lineInfoService) {
        this.lineInfoService = lineInfoService;
    }

    @Override
    public ChatActionData obtainData() {
        LineInfoActionData lineInfoActionData = new LineInfoActionData();
        // populate returns the same object through its covariant return type, so the result is not
        // reassigned.
        lineInfoActionData.populate(lineInfoService);
        return lineInfoActionData;
    }

}
