/*
 * Holder that groups the six parts of the L1 system report; each setter only assigns its field,
 * with no copying or checks.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.system;

import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.DetailedDeviceActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.DontSendIfDefault;
import com.mivilin.rescuesdk.internal.deviceinfo.memory.BasicMemoryActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.mobilenetwork.BasicLineInfoActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.os.BasicOsData;
import com.mivilin.rescuesdk.internal.deviceinfo.storage.StorageActionDataItem;

/** Composes the response data for the L1 system action **/
@DontSendIfDefault
public class L1SystemActionData extends ChatActionData {
    /**
     * Package-private fields, set only through the setters below; any of them stays null if its
     * setter is never called, as storage does when the storage read fails.
     */
    DetailedDeviceActionData device;
    BasicMemoryActionData memory;
    StorageActionDataItem[] storage;
    BasicOsData os;
    ScreenActionData screen;
    BasicLineInfoActionData lineInfo;

    public void setOs(BasicOsData os) {
        this.os = os;
    }

    public void setDevice(DetailedDeviceActionData deviceActionData) {
        this.device = deviceActionData;
    }

    public void setMemory(BasicMemoryActionData memory) {
        this.memory = memory;
    }

    /**
     * Stores the array reference itself, so later changes to the caller's array show up here.
     */
    public void setStorage(StorageActionDataItem[] storageList) {
        this.storage = storageList;
    }

    public void setScreen(ScreenActionData screenActionData) {
        this.screen = screenActionData;
    }

    public void setLineInfo(BasicLineInfoActionData lineInfo) {
        this.lineInfo = lineInfo;
    }
}
