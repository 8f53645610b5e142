/*
 * Answers a storage data request by collecting mounts, turning each into an item and wrapping the
 * array in a StorageActionData; a read failure is logged and answered with an ErrorChatActionData
 * instead.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.storage;

import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionDataService;
import com.mivilin.rescuesdk.internal.deviceinfo.ErrorChatActionData;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;

public class StorageAction implements ChatActionDataService {

    private final Logger logger = InternalLoggerFactory.getLogger(getClass());
    private final StorageInfoCollector collector;

    @Inject
    public StorageAction(StorageInfoCollector collector) {
        this.collector = collector;
    }

    @Override
    public ChatActionData obtainData() {
        try {
            // Below API 24 this reads the proc files, so IOException can come from here or from
            // StorageActionDataItem.from, whose signature declares it.
            List<MountInfo> storageInfoList = collector.collectInfo();
            StorageActionDataItem[] dataItems = StorageActionDataItem.from(storageInfoList);

            StorageActionData data = new StorageActionData();
            data.setStorage(dataItems);
            return data;
        } catch (IOException e) {
            logger.info("Failed to read storage list");

            return new ErrorChatActionData();
        }
    }
}
