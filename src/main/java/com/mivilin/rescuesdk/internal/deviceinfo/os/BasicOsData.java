/*
 * Builds the OS block of the device report from BasicDeviceInfo and OsInfo; the serializer writes
 * each @Line field as "OS.<name>@<value>", for example "OS.NAME@Android".
 */
package com.mivilin.rescuesdk.internal.deviceinfo.os;

import com.mivilin.rescuesdk.internal.app.OsInfo;
import com.mivilin.rescuesdk.internal.deviceinfo.BasicDeviceInfo;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.DontSendIfDefault;
import com.mivilin.rescuesdk.internal.deviceinfo.Line;

@Line("OS")
public class BasicOsData extends ChatActionData {
    @Line("VER")
    String version;

    @Line("NAME")
    String name;

    @Line("BASEBANDNUMBER")
    @DontSendIfDefault
    String basebandNumber;

    @Line("BUILDNUMBER")
    @DontSendIfDefault
    String buildNumber;

    public static BasicOsData from(BasicDeviceInfo deviceInfo, OsInfo osInfo) {
        final BasicOsData basicOsData = new BasicOsData();
        basicOsData.version = osInfo.getBuildNumber();
        basicOsData.name = "Android";

        // A null or empty baseband or build number leaves its field null, so @DontSendIfDefault
        // drops the line; an empty string would still be written, because for a String only null
        // counts as the default.
        final String basebandNumber = deviceInfo.getBasebandVersion();
        if (basebandNumber != null && basebandNumber.length() > 0) {
            basicOsData.basebandNumber = basebandNumber;
        }
        final String buildNumber = deviceInfo.getAndroidBuildNumber();
        if (buildNumber != null && buildNumber.length() > 0) {
            basicOsData.buildNumber = buildNumber;
        }

        return basicOsData;
    }
}
