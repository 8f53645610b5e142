/*
 * Extends the basic device data with a ROOTED line, which populate sets to "1" or "0" after the
 * base class fills its own fields.
 */
package com.mivilin.rescuesdk.internal.deviceinfo;

public class DetailedDeviceActionData extends BasicDeviceActionData {

    @Line(value = "ROOTED")
    private String rooted;

    @Override
    public DetailedDeviceActionData populate(BasicDeviceInfo deviceInfo) {
        super.populate(deviceInfo);
        rooted = deviceInfo.isRooted() ? "1" : "0";
        return this;
    }
}
