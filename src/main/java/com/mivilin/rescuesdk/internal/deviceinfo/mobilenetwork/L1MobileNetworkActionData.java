/*
 * Summarises the current mobile network: operator names and network type from LineInfoService, and
 * signal strength from SignalService, which is asked only when a SIM is present.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.mobilenetwork;

import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.DontSendIfDefault;
import com.mivilin.rescuesdk.internal.deviceinfo.Line;
import com.mivilin.rescuesdk.internal.deviceinfo.PermissionDependentValue;

@Line("LINE")
public class L1MobileNetworkActionData extends ChatActionData {

    @Line("CURRENTOPERATOR")
    String currentOperator;

    /**
     * This field stays null when the home name matches the current operator, so it carries a value
     * only when the two differ.
     */
    @DontSendIfDefault
    @Line("HOMEOPERATOR")
    String homeOperator;

    @Line("CURRENTSYSTEMTYPE")
    PermissionDependentValue<String> currentSystemType;

    @Line("SIGNALSTRENGTH")
    PermissionDependentValue<String> signalStrength;

    public static L1MobileNetworkActionData from(LineInfoService lineInfoService, SignalService signalService) {
        L1MobileNetworkActionData l1MobileNetworkActionData = new L1MobileNetworkActionData();

        String currentOperator = lineInfoService.getCurrentNetworkName();
        String homeOperator = lineInfoService.getHomeNetworkName();

        l1MobileNetworkActionData.currentOperator = currentOperator;
        // The comparison ignores case, e.g. "Carrier" and "CARRIER" count as equal.
        // currentOperator must be non-null here; LineInfoServiceImpl meets this by mapping null to
        // "N/A".
        if (!currentOperator.equalsIgnoreCase(homeOperator))
            l1MobileNetworkActionData.homeOperator = homeOperator;

        l1MobileNetworkActionData.currentSystemType = lineInfoService.getNetworkType();
        // Without a SIM the signal service is skipped, and a fixed "NOSIM" value built with no
        // permission names is used instead.
        if (lineInfoService.isSimPresent())
            l1MobileNetworkActionData.signalStrength = signalService.getSignal();
        else
            l1MobileNetworkActionData.signalStrength = new PermissionDependentValue<>(() -> "NOSIM");

        return l1MobileNetworkActionData;
    }

}
