/*
 * Holds one storage mount with its partition, location and byte counts, orders mounts by size, and
 * decides whether a mount counts as external from its partition's device index.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.storage;

public class MountInfo implements Comparable<MountInfo> {
    public final int parentId;
    public final Partition partition;
    public final String mountPoint;
    public final String fsType;
    public final String mountSource;
    public final long totalBytes;
    public final long freeBytes;

    public MountInfo(int parentId, Partition partition, String mountPoint, String fsType, String mountSource, long totalBytes, long freeBytes) {
        this.parentId = parentId;
        this.partition = partition;
        this.mountPoint = mountPoint;
        this.fsType = fsType;
        this.mountSource = mountSource;
        this.totalBytes = totalBytes;
        this.freeBytes = freeBytes;
    }

    @Override
    public int compareTo(MountInfo another) {
        // Orders by descending totalBytes: for 64 GB against 8 GB this returns -1, so after
        // sorting the larger mount comes first.
        return totalBytes < another.totalBytes ? 1 : totalBytes == another.totalBytes ? 0 : -1;
    }

    public boolean isExternal() {
        return partition != null && partition.getBlockDeviceIndex() > 0;
    }
}
