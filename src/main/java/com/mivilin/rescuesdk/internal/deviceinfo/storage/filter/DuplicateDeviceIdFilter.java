/*
 * Drops mount entries whose partition repeats a major/minor device pair already seen, keeping the
 * first one in list order. The seen set lives in the instance and is never cleared, so one
 * instance should be used for one list.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.storage.filter;

import com.mivilin.rescuesdk.internal.deviceinfo.storage.MountInfo;

import java.util.HashSet;
import java.util.Set;

public class DuplicateDeviceIdFilter extends MountInfoFilter {
    private Set<Integer> deviceIds = new HashSet<>();

    @Override
    public boolean select(MountInfo mountInfo) {
        // Packs the pair into one int key, major in the high 16 bits and minor in the low bits:
        // major 8, minor 1 gives 0x80001 (524289).
        int major = mountInfo.partition.majorId << 16;
        int encoded = mountInfo.partition.minorId | major;
        if (!deviceIds.contains(encoded)) {
            deviceIds.add(encoded);
            return true;
        } else {
            return false;
        }
    }
}
