/*
 * Keeps only mount entries that are external or mounted exactly at the platform data directory.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.storage.filter;

import android.os.Environment;

import com.mivilin.rescuesdk.internal.deviceinfo.storage.MountInfo;

public class DataOrExternalFilter extends MountInfoFilter {
    /**
     * Resolved once when the class loads; the comparison below is exact string equality, so a
     * mount point written with a trailing slash or another spelling does not match.
     */
    private static final String DATA_PATH = Environment.getDataDirectory().getAbsolutePath();

    @Override
    public boolean select(MountInfo mountInfo) {
        return mountInfo.isExternal() || DATA_PATH.equals(mountInfo.mountPoint);
    }
}
