/*
 * Carries the device manufacturer and model under Line annotations. populate fills both from a
 * BasicDeviceInfo and returns this for chaining.
 */
package com.mivilin.rescuesdk.internal.deviceinfo;

@Line("DEVICE")
public abstract class BasicDeviceActionData extends ChatActionData {

    @Line("MANUFACTURER")
    private String manufacturer;

    @Line("MODEL")
    private String model;

    public BasicDeviceActionData populate(BasicDeviceInfo basicDeviceInfo) {
        this.manufacturer = basicDeviceInfo.getDeviceManufacturer();
        this.model = basicDeviceInfo.getDeviceModel();
        return this;
    }
}
