/*
 * Produces mobile-network data on demand by delegating to L1MobileNetworkActionData.from with the
 * injected line and signal services. Each call builds a new object.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.mobilenetwork;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionDataService;

public class L1MobileNetworkAction implements ChatActionDataService {

    private LineInfoService lineInfoService;

    private SignalService signalService;

    @Inject
    public L1MobileNetworkAction(LineInfoService lineInfoService, SignalService signalService) {
        this.lineInfoService = lineInfoService;
        this.signalService = signalService;
    }

    @Override
    public ChatActionData obtainData() {
        return L1MobileNetworkActionData.from(lineInfoService, signalService);
    }

}
