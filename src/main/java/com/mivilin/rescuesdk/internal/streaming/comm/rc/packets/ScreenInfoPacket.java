/*
 * Describes the shared screen: its size, bit depth, and lists of supported color depths and
 * resolutions. It is built locally from explicit bits or from a Quality, or parsed by the nested
 * Parser. write emits an ID_SCREENINFO frame: six header ints, then each color depth, then the
 * resolutions as width/height pairs, which is the order the parsing constructor reads back.
 * Equality and hashing cover every field, including the array contents.
 */
package com.mivilin.rescuesdk.internal.streaming.comm.rc.packets;

import com.mivilin.rescuesdk.internal.comm.PacketBuilder;
import com.mivilin.rescuesdk.internal.comm.PacketReader;
import com.mivilin.rescuesdk.internal.streaming.Quality;

import java.util.Arrays;

public class ScreenInfoPacket implements WritablePacket
{
    private int width;
    private int height;
    private int bits;
    private int bitsUsed;
    private int[] colorDepths;
    private int[] resolutions;

    /**
     * Advertises exactly one depth and one resolution, the current ones; resolutions holds pairs,
     * so its length is 2.
     */
    public ScreenInfoPacket(int width, int height, int bits)
    {
        this.width = width;
        this.height = height;
        this.bits = bits;
        this.bitsUsed = bits;
        this.colorDepths = new int[] { bits };
        this.resolutions = new int[] { width, height };
    }

    public ScreenInfoPacket(int width, int height, Quality quality)
    {
        this.width = width;
        this.height = height;
        this.bits = bpp(quality);
        this.bitsUsed = bits;
        this.colorDepths = new int[] { bitsUsed };
        this.resolutions = new int[] { width, height };
    }

    /**
     * HIGH and any other value fall through to 32 bits; a null quality makes the enum switch throw
     * NullPointerException.
     */
    private int bpp(Quality quality)
    {
        switch (quality)
        {
            case MONO:
                return 4;
            case LOW:
                return 8;
            case MED:
                return 16;
            case HIGH:
            default:
                return 32;
        }
    }

    /**
     * Wire order is width, height, bits, bitsUsed, depth count, resolution pair count, then the
     * depth values, then two ints for each pair.
     */
    private ScreenInfoPacket(PacketReader source)
    {
        width = source.readInt();
        height = source.readInt();
        bits = source.readInt();
        bitsUsed = source.readInt();

        int colorDepthsLength = source.readInt();
        int resolutionsLength = source.readInt();

        // The pair count is doubled below, so any value above Integer.MAX_VALUE / 2 would overflow
        // int; 1,073,741,824 doubled becomes negative.
        if (resolutionsLength < 0 || resolutionsLength > Integer.MAX_VALUE / 2)
        {
            throw new IllegalArgumentException("Invalid resolutions length: " + resolutionsLength);
        }

        colorDepths = readInts(source, colorDepthsLength);
        resolutions = readInts(source, 2 * resolutionsLength);
    }

    /**
     * Rejects negative counts, which also covers colorDepthsLength, since that value is not
     * checked before this call.
     */
    private static int[] readInts(PacketReader source, int count)
    {
        if (count < 0)
        {
            throw new IllegalArgumentException("Invalid array length: " + count);
        }

        // The array starts at no more than 64 slots and grows only as ints actually arrive, so a
        // huge declared count does not allocate up front. For count 100 the capacity goes 64, then
        // min(100, 128) = 100.
        int[] values = new int[Math.min(count, 64)];
        for (int idx = 0; idx < count; idx++)
        {
            if (idx == values.length)
            {
                // long arithmetic keeps 2 * length from overflowing before the result is capped at
                // count.
                values = Arrays.copyOf(values, (int) Math.min((long) count, 2L * values.length));
            }
            values[idx] = source.readInt();
        }
        return values;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public int getBits()
    {
        return bits;
    }

    public int getBitsUsed()
    {
        return bitsUsed;
    }

    /**
     * Returns the internal array without copying, so a caller that changes it also changes this
     * packet's equality and hash.
     */
    public int[] getColorDepths()
    {
        return colorDepths;
    }

    public int[] getResolutions()
    {
        return resolutions;
    }

    @Override
    public int hashCode()
    {
        int result = 1;
        result = 31 * result + bits;
        result = 31 * result + bitsUsed;
        result = 31 * result + Arrays.hashCode(colorDepths);
        result = 31 * result + height;
        result = 31 * result + Arrays.hashCode(resolutions);
        result = 31 * result + width;
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        ScreenInfoPacket other = (ScreenInfoPacket) obj;
        if (bits != other.bits)
            return false;
        if (bitsUsed != other.bitsUsed)
            return false;
        if (!Arrays.equals(colorDepths, other.colorDepths))
            return false;
        if (height != other.height)
            return false;
        if (!Arrays.equals(resolutions, other.resolutions))
            return false;
        if (width != other.width)
            return false;
        return true;
    }

    @Override
    public byte[] write()
    {
        // Six header ints plus one int per depth and per resolution value, 4 bytes each; one depth
        // and one pair give 4 * (6 + 1 + 2) = 36.
        int length = 4 * (6 + colorDepths.length + resolutions.length);

        PacketBuilder builder = new PacketBuilder(ID_SCREENINFO, length);
        // resolutions.length / 2 sends the pair count, and the parser reads back twice that many
        // ints.
        builder.add(width, height, bits, bitsUsed, colorDepths.length, resolutions.length / 2);

        for (int colorDepth : colorDepths)
        {
            builder.add(colorDepth);
        }

        for (int resolution : resolutions)
        {
            builder.add(resolution);
        }

        return builder.build();
    }

    public static class Parser implements PacketParser
    {
        @Override
        public ScreenInfoPacket parse(PacketReader source)
        {
            return new ScreenInfoPacket(source);
        }
    }
}
