/*
 * Builds the list of storage mounts in one of two ways, chosen by platform level. From API 24 it
 * takes the context's external cache folders, walks each usable one up to its volume root, and
 * builds a MountInfo from file sizes and the volume's removable flag. Below API 24 it parses the
 * partition table, matches mountinfo lines against it, runs three filters and sorts the result
 * largest first.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.annimon.stream.Stream;
import com.mivilin.rescuesdk.internal.deviceinfo.storage.filter.DataOrExternalFilter;
import com.mivilin.rescuesdk.internal.deviceinfo.storage.filter.DuplicateDeviceIdFilter;
import com.mivilin.rescuesdk.internal.deviceinfo.storage.filter.MountInfoFilter;
import com.mivilin.rescuesdk.internal.deviceinfo.storage.filter.ValidSizeFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

public class StorageInfoCollector {

    private final Context context;

    @Inject
    public StorageInfoCollector(Context context) {
        this.context = context;
    }

    public List<MountInfo> collectInfo() throws IOException {
        List<MountInfo> mountInfos;
        // Only the older branch is filtered and sorted; the API 24 list keeps the order of
        // getExternalCacheDirs.
        if (Build.VERSION.SDK_INT >= 24) {
            List<File> folders = getSdCardPathsApi24();
            mountInfos = new ArrayList<>();
            Stream.of(folders)
                    .filter(Objects::nonNull)
                    .map(this::mountFromFile)
                    .forEach(mountInfos::add);
        } else {
            List<Partition> partitions = new PartitionParser().parse();
            // Partitions must be parsed first, because mount lines are matched to them by
            // major:minor.
            mountInfos = new MountInfoParser(partitions).parse();
            for (MountInfoFilter infoFilter : createFilters()) {
                infoFilter.filter(mountInfos);
            }
            Collections.sort(mountInfos);
        }
        return mountInfos;
    }

    private List<MountInfoFilter> createFilters() throws IOException {
        List<MountInfoFilter> mountInfoFilters = new ArrayList<>();
        mountInfoFilters.add(new ValidSizeFilter());
        mountInfoFilters.add(new DuplicateDeviceIdFilter());
        mountInfoFilters.add(new DataOrExternalFilter());
        return mountInfoFilters;
    }

    private List<File> getSdCardPathsApi24() {
        List<File> paths = new ArrayList<>();
        File[] storageVolumePaths = context.getExternalCacheDirs();
        if (storageVolumePaths == null || storageVolumePaths.length == 0) {
            return paths;
        }

        // A single entry means the primary volume alone; if it is missing or not mounted, no path
        // is reported.
        if (storageVolumePaths.length == 1 && (storageVolumePaths[0] == null
                || !Environment.MEDIA_MOUNTED.equals(Environment.getStorageState(storageVolumePaths[0])))) {
            return paths;
        }

        // With more than one entry, the first is added without a state check, and a null there is
        // dropped later by the nonNull filter; later entries are skipped when null or not mounted.
        paths.add(getRootOfInnerSdCardFolder(storageVolumePaths[0]));

        for (int i = 1; i < storageVolumePaths.length; i++) {
            if (storageVolumePaths[i] == null
                    || !Environment.MEDIA_MOUNTED.equals(Environment.getStorageState(storageVolumePaths[i]))) {
                continue;
            }
            paths.add(getRootOfInnerSdCardFolder(storageVolumePaths[i]));
        }
        return paths;
    }

    // Walks up the tree while the parent still reports the same total space, i.e. the same volume.
    private static File getRootOfInnerSdCardFolder(File file) {
        if (file == null) {
            return null;
        }
        final long totalSpace = file.getTotalSpace();
        while (true) {
            final File parentFile = file.getParentFile();
            // For example, if the cache folder sits on a 32 GB volume, the walk stops at the last
            // ancestor that still reports 32 GB.
            if (parentFile == null || parentFile.getTotalSpace() != totalSpace) {
                return file;
            }
            file = parentFile;
        }
    }

    private MountInfo mountFromFile(File file) {
        // Major, minor and block count are all zero here; only the name matters, because
        // isExternal reads it through getBlockDeviceIndex.
        Partition partition = new Partition(0, 0, 0, nameOfDeviceContainingFile(file));
        return new MountInfo(0, partition, file.getAbsolutePath(), "", "", file.getTotalSpace(), file.getFreeSpace());
    }

    // Removable volumes get an mmc block device name so that they are reported as external.
    private String nameOfDeviceContainingFile(File file) {
        StorageManager storageManager = context.getSystemService(StorageManager.class);
        StorageVolume storageVolume = storageManager.getStorageVolume(file);
        if (storageVolume != null && storageVolume.isRemovable()) {
            // This name parses to index 111, which is above zero, so isExternal returns true.
            return "mmcblk111";
        }

        // "1" does not match the mmcblk pattern, so the index is -1 and the mount is reported as
        // internal.
        return "1";
    }
}
