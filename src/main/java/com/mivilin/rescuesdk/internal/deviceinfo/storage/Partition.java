/*
 * Describes one block device by major and minor number, block count and name, and reads an mmc
 * device index out of that name.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.storage;

public class Partition {
    private static final String MMC_BLOCK_DEVICE_PATTERN = "mmcblk[0-9]+(p[0-9]+)?";
    public final int majorId;
    public final int minorId;
    public final long blocks;
    public final String name;

    public Partition(int majorId, int minorId, long blocks, String name) {
        this.majorId = majorId;
        this.minorId = minorId;
        this.blocks = blocks;
        this.name = name;
    }

    public boolean isMmcBlockDevice() {
        return name != null && name.matches(MMC_BLOCK_DEVICE_PATTERN);
    }

    /**
     * Strips "mmcblk" and any pN suffix, so "mmcblk1p2" becomes "1" and gives 1; a name outside
     * the pattern, such as "1" or "dm-0", gives -1.
     */
    public int getBlockDeviceIndex() {
        if (isMmcBlockDevice()) {
            String substring = name.replaceAll("mmcblk", "");
            substring = substring.replaceAll("p[0-9]+", "");
            try {
                return Integer.parseInt(substring);
            }
            catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }
}
