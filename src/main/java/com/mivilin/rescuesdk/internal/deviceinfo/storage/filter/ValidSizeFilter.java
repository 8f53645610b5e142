/*
 * Keeps only mounts that report a positive total size; entries with zero or negative totalBytes
 * are removed.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.storage.filter;

import com.mivilin.rescuesdk.internal.deviceinfo.storage.MountInfo;

public class ValidSizeFilter extends MountInfoFilter {
    @Override
    public boolean select(MountInfo mountInfo) {
        return mountInfo.totalBytes > 0;
    }
}
