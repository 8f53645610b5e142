/*
 * Source of SIM and line details. Identifiers and network type come wrapped as
 * PermissionDependentValue; SIM presence and operator names are plain values.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.mobilenetwork;

import com.mivilin.rescuesdk.internal.deviceinfo.PermissionDependentValue;

public interface LineInfoService {

    boolean isSimPresent();

    PermissionDependentValue<String> getPhoneNumber();

    PermissionDependentValue<String> getIMEI();

    PermissionDependentValue<String> getIMSI();

    PermissionDependentValue<String> getNetworkType();

    String getCurrentNetworkName();

    String getHomeNetworkName();

}
