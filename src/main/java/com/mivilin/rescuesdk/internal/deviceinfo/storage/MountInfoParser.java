package com.mivilin.rescuesdk.internal.deviceinfo.storage;

import android.os.StatFs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses information from "/proc/self/mountinfo".
 */
public class MountInfoParser extends FileParser<MountInfo>  {
    private static final String PATH = "/proc/self/mountinfo";
    private List<Partition> partitions;
    /**
     * Mount points already parsed in this file, used by findPartition as a fallback. It depends on
     * lines being parsed in file order.
     */
    private Map<String, MountInfo> previousMounts = new HashMap<>();

    public MountInfoParser(List<Partition> partitions) {
        this.partitions = partitions;
    }

    @Override
    protected String getSourceFilePath() {
        return PATH;
    }

    /**
     * Parses a line from the mountinfo file. Partitions are matched against the ones
     * read from '/proc/partitions'.
     * <p>
     * 36 35 98:0 /mnt1 /mnt2 rw,noatime master:1 - ext3 /dev/root rw,errors=continue
     * (1)(2)(3)   (4)   (5)      (6)      (7)   (8) (9)   (10)         (11)
     * <p>
     * The format is (all one line):
     * <p>
     * (1) mount ID:  unique identifier of the mount (may be reused after umount)
     * (2) parent ID:  ID of parent (or of self for the top of the mount tree)
     * (3) major:minor:  value of st_dev for files on filesystem
     * (4) root:  root of the mount within the filesystem
     * (5) mount point:  mount point relative to the process's root
     * (6) mount options:  per mount options
     * (7) optional fields:  zero or more fields of the form "tag[:value]"
     * (8) separator:  marks the end of the optional fields
     * (9) filesystem type:  name of filesystem of the form "type[.subtype]"
     * (10) mount source:  filesystem specific information or "none"
     * (11) super options:  per super block options
     * <p>
     * The optional fields (7) are how tags are represented.
     * Tags can be zero or more in number, and they represent who the mount relates to.
     * Example tags are "shared", "master", "propagate_from", "unbindable".
     */
    @Override
    public MountInfo parseLine(String line) {
        // Line is split to right and left parts divided by a dash which is surrounded by at least
        // one whitespace from both sides. This way other fields which may contain dashes
        // will not confuse the parsing. Array should contain left and right segments only.
        String[] lineSegments = line.split("\\s+-\\s+");
        if (lineSegments.length >= 2) {

            // For the documented example line, left[2] is "98:0" and left[4] is "/mnt2". right[0]
            // is "ext3" and right[1] is "/dev/root".
            String[] left = lineSegments[0].split("\\s");
            String[] right = lineSegments[1].split("\\s");
            if (left.length >= 5 && right.length >= 2) {
                try {
                    String majorMinor = left[2];
                    String mountSource = right[1];
                    // Matching happens first, so lines with no partition are dropped before any
                    // parsing or StatFs call. A non-numeric major:minor throws
                    // NumberFormatException here, and the catch below drops the line.
                    Partition matchingPartition = findPartition(majorMinor, mountSource);
                    if (matchingPartition == null) {
                        return null;
                    }
                    int parentId = Integer.parseInt(left[1]);
                    String mountPoint = left[4];
                    String fsType =  right[0];
                    long totalBytes = getTotalBytes(mountPoint);
                    long freeBytes = getFreeBytes(mountPoint);
                    MountInfo mountInfo = new MountInfo(
                            parentId, matchingPartition, mountPoint, fsType, mountSource, totalBytes, freeBytes);
                    // Only matched mounts are recorded, so only they can act as a fallback for
                    // later lines.
                    previousMounts.put(mountPoint, mountInfo);
                    return mountInfo;
                } catch (NumberFormatException ex) {
                    return null;
                }
            }
        }
        return null;
    }

    private Partition findPartition(String majorMinor, String mountSource) {
        // A value without exactly one colon skips the numeric match and goes straight to the
        // fallback.
        String[] digits = majorMinor.split(":");
        if (digits.length == 2) {
            int majorId = Integer.parseInt(digits[0]);
            int minorId = Integer.parseInt(digits[1]);
            for(Partition partition : partitions) {
                if (majorId == partition.majorId && minorId == partition.minorId) {
                    // If major:minor equals with a partition, the association becomes certain.
                    return partition;
                }
            }
        }
        // Otherwise fall back to the partition of an earlier mount whose mount point
        // is this mount's source.
        MountInfo prevMountInfo = previousMounts.get(mountSource);
        if (prevMountInfo != null) {
            return prevMountInfo.partition;
        }
        return null;
    }

    long getTotalBytes(String mountPoint) {
        try {
            // StatFs throws IllegalArgumentException for a path it cannot stat. The size is then
            // reported as 0 rather than failing the whole parse.
            StatFs stats = new StatFs(mountPoint);
            return stats.getTotalBytes();
        } catch (IllegalArgumentException ex) {
            return 0;
        }
    }

    long getFreeBytes(String mountPoint) {
        try {
            StatFs stats = new StatFs(mountPoint);
            return stats.getFreeBytes();
        } catch (IllegalArgumentException ex) {
            return 0;
        }
    }
}
