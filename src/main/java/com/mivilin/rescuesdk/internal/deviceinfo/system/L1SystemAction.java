/*
 * Builds the L1 system report by asking each injected source for its part and storing the parts in
 * one L1SystemActionData. OS, device, memory, storage, screen and line information are filled in
 * that order from a single obtainData call. Storage is the only step whose checked IOException is
 * caught, so a storage read failure still yields a report with every other part set.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.system;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.app.OsInfo;
import com.mivilin.rescuesdk.internal.deviceinfo.BasicDeviceInfo;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionDataService;
import com.mivilin.rescuesdk.internal.deviceinfo.DetailedDeviceActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.display.DisplaySettings;
import com.mivilin.rescuesdk.internal.deviceinfo.memory.BasicMemoryActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.mobilenetwork.BasicLineInfoActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.mobilenetwork.LineInfoService;
import com.mivilin.rescuesdk.internal.deviceinfo.os.BasicOsData;
import com.mivilin.rescuesdk.internal.deviceinfo.storage.StorageActionDataItem;
import com.mivilin.rescuesdk.internal.deviceinfo.storage.StorageInfoCollector;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.io.IOException;

import org.slf4j.Logger;

public class L1SystemAction implements ChatActionDataService {
    /**
     * Created per instance from the runtime class, so subclasses log under their own name.
     */
    private final Logger logger = InternalLoggerFactory.getLogger(getClass());

    private final BasicDeviceInfo deviceInfo;
    private final DisplaySettings displaySettings;
    private final LineInfoService lineInfoService;
    private final OsInfo osInfo;
    private final StorageInfoCollector storageInfoCollector;

    /**
     * Guice supplies all five collaborators; none is read until obtainData runs.
     */
    @Inject
    public L1SystemAction(BasicDeviceInfo deviceInfo,
                          DisplaySettings displaySettings,
                          LineInfoService lineInfoService,
                          OsInfo osInfo,
                          StorageInfoCollector storageInfoCollector) {
        this.deviceInfo = deviceInfo;
        this.displaySettings = displaySettings;
        this.lineInfoService = lineInfoService;
        this.osInfo = osInfo;
        this.storageInfoCollector = storageInfoCollector;
    }

    @Override
    public ChatActionData obtainData() {
        // A fresh data object per call, so earlier results are not shared or changed.
        L1SystemActionData data = new L1SystemActionData();

        // The OS part combines values from both deviceInfo and osInfo.
        data.setOs(BasicOsData.from(deviceInfo, osInfo));
        data.setDevice(new DetailedDeviceActionData().populate(deviceInfo));
        data.setMemory(new BasicMemoryActionData().populate(deviceInfo.getMemoryInfo()));
        
        // When collectInfo throws IOException, setStorage is skipped and the storage field stays
        // null; the caught exception is not passed to the logger, so its message and stack trace
        // are lost.
        try {
            data.setStorage(StorageActionDataItem.from(storageInfoCollector.collectInfo()));
        } catch (IOException e) {
            logger.error("failed to read storage list");
        }

        // Screen data here comes from DisplaySettings (auto-brightness and timeout), not from the
        // display dimensions that BasicScreenData reads.
        data.setScreen(ScreenActionData.from(displaySettings));
        data.setLineInfo(new BasicLineInfoActionData().populate(lineInfoService));
        return data;
    }
}
