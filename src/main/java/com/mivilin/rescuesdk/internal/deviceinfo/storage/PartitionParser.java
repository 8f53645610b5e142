package com.mivilin.rescuesdk.internal.deviceinfo.storage;

/**
 * Parses information from "/proc/partitions".
 */
public class PartitionParser extends FileParser<Partition> {
    private static final String PATH = "/proc/partitions";

    @Override
    protected String getSourceFilePath() {
        return PATH;
    }

    /**
     * Parses a line from the partitions file.
     * It is structured as follows.
     *  1234 5678 9101112 dm-0
     * (1)  (2)   (3)     (4)
     *
     * 1: major number of the device
     * 2: minor number of the device
     * 3: size in blocks
     * 4: name that the partition is known to the system as
     */
    @Override
    protected Partition parseLine(String line) {
        // The trim is needed because lines start with padding, which would otherwise yield an
        // empty first segment.
        line = line.trim();
        String[] segments = line.split("\\s+");
        // The header line and blank lines fail either this check or parseInt, so they are skipped.
        if (segments.length >= 4) {
            try {
                int majorId = Integer.parseInt(segments[0]);
                int minorId = Integer.parseInt(segments[1]);
                long blocks = Long.parseLong(segments[2]);
                String name = segments[3];

                return new Partition(majorId, minorId, blocks, name);
            } catch (NumberFormatException ex) {
                return null;
            }
        }
        return null;
    }
}
