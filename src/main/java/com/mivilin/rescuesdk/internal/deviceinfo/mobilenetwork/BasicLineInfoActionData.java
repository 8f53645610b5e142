/*
 * Line block tagged "LINE" that holds the phone number and IMEI as permission-dependent values
 * copied from a LineInfoService. populate returns this, and subclasses extend it.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.mobilenetwork;

import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.Line;
import com.mivilin.rescuesdk.internal.deviceinfo.PermissionDependentValue;

@Line("LINE")
public class BasicLineInfoActionData extends ChatActionData {

    @Line("PHONENUMBER")
    PermissionDependentValue<String> phoneNumber;

    /**
     * The SERIALNUMBER key holds the value returned by getIMEI.
     */
    @Line("SERIALNUMBER")
    PermissionDependentValue<String> imei;

    public BasicLineInfoActionData populate(LineInfoService lineInfoService) {
        this.phoneNumber = lineInfoService.getPhoneNumber();
        this.imei = lineInfoService.getIMEI();
        return this;
    }

}
