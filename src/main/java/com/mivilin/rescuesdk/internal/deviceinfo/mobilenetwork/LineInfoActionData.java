/*
 * Extends the basic line block with the IMSI, network type and current operator name. The last two
 * lookups are each wrapped in their own try, so if one fails the object is still returned with
 * that field left null.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.mobilenetwork;

import com.mivilin.rescuesdk.internal.deviceinfo.DontSendIfDefault;
import com.mivilin.rescuesdk.internal.deviceinfo.Line;
import com.mivilin.rescuesdk.internal.deviceinfo.PermissionDependentValue;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import org.slf4j.Logger;

@DontSendIfDefault
public class LineInfoActionData extends BasicLineInfoActionData {

    private Logger logger = InternalLoggerFactory.getLogger(getClass());

    @Line("CURRENTOPERATOR")
    String currentNetworkName;

    @Line("SUBSCRIBERNUMBER")
    PermissionDependentValue<String> imsi;

    @Line("CURRENTSYSTEMTYPE")
    PermissionDependentValue<String> networkType;

    @Override
    public LineInfoActionData populate(LineInfoService lineInfoService) {
        // The superclass fills the phone number and IMEI first. The IMSI call that follows is not
        // wrapped, so an exception from it leaves populate.
        super.populate(lineInfoService);
        this.imsi = lineInfoService.getIMSI();

        try {
            this.networkType = lineInfoService.getNetworkType();
        } catch (Exception e) {
            logger.info("Failed to get network type.");
        }

        try {
            this.currentNetworkName = lineInfoService.getCurrentNetworkName();
        } catch (Exception e) {
            logger.info("Failed to get network name.");
        }

        return this;
    }

}
