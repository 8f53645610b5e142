/*
 * Produces the screen-initialization frame: a 40-byte little-endian bitmap info header followed,
 * for palettized formats, by a palette. Construction validates the size and format up front and
 * stores the bits per pixel. write assembles the header and palette, optionally LZF-compresses the
 * result, and wraps it in an ID_SCREENINIT frame. That frame is prefixed by the compressed length,
 * the uncompressed length and a compression code. The class is write-only and its fields are
 * final.
 */
package com.mivilin.rescuesdk.internal.streaming.comm.rc.packets;

import com.mivilin.rescuesdk.internal.comm.PacketBuilder;
import com.mivilin.rescuesdk.internal.streaming.Quality;
import com.mivilin.rescuesdk.internal.streaming.screenstreaming.PaletteGenerator;
import com.mivilin.rescuesdk.internal.util.EndianUtils;
import com.mivilin.rescuesdk.internal.util.LzfUtils;

import java.util.Arrays;
import java.util.Locale;

public class ScreenInitPacket implements WritablePacket
{
    /**
     * Byte offsets within the 40-byte header; offsets 16, 24 and 28 are never written, so they
     * stay zero.
     */
    private static final int BISIZE_OFFS = 0;
    private static final int BIWIDTH_OFFS = 4;
    private static final int BIHEIGHT_OFFS = 8;
    private static final int BIPLANES_OFFS = 12;
    private static final int BIBITCOUNT_OFFS = 14;
    private static final int BISIZEIMG_OFFS = 20;
    private static final int BICLRUSED_OFFS = 32;
    private static final int BICLRIMPT_OFFS = 36;
    private static final int BIHEADER_SIZE = 40;

    static final String INVALID_FORMAT = "Unknown RC format: %d";
    static final String INVALID_SCREEN_SIZE = "Invalid screen size: width=%d, height=%d.";

    private final int width;
    private final int height;
    private final int format;
    private final boolean compressPacket;
    private final int bitsPerPixel;

    /**
     * The quality maps to a format code; an unmatched value maps to 0, which the main constructor
     * rejects with IllegalArgumentException.
     */
    public ScreenInitPacket(int width, int height, Quality quality, boolean compressPacket)
    {
        this(width, height, colorDepth(quality), compressPacket);
    }

    private static int colorDepth(Quality quality)
    {
        switch (quality)
        {
            case MONO:
                return FORMAT_4GRAY;
            case LOW:
                return FORMAT_8OPT;
            case MED:
                return FORMAT_15RGB;
            case HIGH:
                return FORMAT_24RGB;
            default:
                return 0;
        }
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public int getFormat()
    {
        return format;
    }

    public boolean isCompressPacket()
    {
        return compressPacket;
    }

    public int getBitsPerPixel()
    {
        return bitsPerPixel;
    }

    /**
     * Fields are assigned before validation so the error messages can report them; width 0 or
     * format 7 both end in IllegalArgumentException.
     */
    public ScreenInitPacket(int width, int height, int format, boolean compressPacket)
    {
        this.width = width;
        this.height = height;
        this.format = format;
        this.compressPacket = compressPacket;

        validateScreenSize();
        bitsPerPixel = validateFormatAndGetBitsPerPixel(format);
    }

    private void validateScreenSize()
    {
        if (width < 1 || height < 1)
        {
            throw new IllegalArgumentException(String.format(Locale.US, INVALID_SCREEN_SIZE, width, height));
        }
    }

    /**
     * Public so that a format code can be checked before construction; FORMAT_15RGB is reported as
     * 16 bits per pixel.
     */
    public static int validateFormatAndGetBitsPerPixel(int format)
    {
        switch (format)
        {
            case FORMAT_4GRAY:
                return 4;
            case FORMAT_8GRAY:
            case FORMAT_8OPT:
                return 8;
            case FORMAT_15RGB:
                return 16;
            case FORMAT_24RGB:
                return 24;
            case FORMAT_32RGBA:
                return 32;
            default:
                throw new IllegalArgumentException(String.format(Locale.US, INVALID_FORMAT, format));
        }
    }

    @Override
    public byte[] write()
    {
        byte[] packet = assemblePacket();

        // In both branches the 12 added to the length covers the three prefix ints written before
        // the body.
        if (compressPacket)
        {
            byte[] compressed = compressPacket(packet);
            PacketBuilder builder = new PacketBuilder(ID_SCREENINIT, 12 + compressed.length);
            // Prefix ints are the compressed length, the uncompressed length, then the literal 1
            // as the compression code.
            builder.add(compressed.length, packet.length, 1);
            builder.add(compressed);
            return builder.build();
        }
        else
        {
            PacketBuilder builder = new PacketBuilder(ID_SCREENINIT, 12 + packet.length);
            // The uncompressed path writes the same length twice and uses COMPRESSION_NONE.
            builder.add(packet.length, packet.length, COMPRESSION_NONE);
            builder.add(packet);
            return builder.build();
        }
    }

    /**
     * Only the palettized formats (4-bit gray, 8-bit gray, 8-bit optimal) carry a palette; the
     * direct-color formats return null and get none.
     */
    private byte[] createPalette(int format)
    {
        switch (format)
        {
            case FORMAT_4GRAY:
                return PaletteGenerator.getGrayscale4Palette();
            case FORMAT_8GRAY:
                return PaletteGenerator.getGrayscale8Palette();
            case FORMAT_8OPT:
                return PaletteGenerator.getBGR233OptimalPalette();
            default:
                return null;
        }
    }

    /**
     * Palette entries are 4 bytes each, so a 1024-byte palette would give 256, written to both the
     * colors-used and colors-important fields; with no palette the result is just the 40-byte
     * header.
     */
    private byte[] assemblePacket()
    {
        byte[] palette = createPalette(format);
        int paletteSize = palette != null ? palette.length : 0;
        int paletteEntries = paletteSize / 4;
        byte[] packet = new byte[BIHEADER_SIZE + paletteSize];
        // The argument order here is buffer, value, offset; the header-size field records 40.
        EndianUtils.addIntLE(packet, BIHEADER_SIZE, BISIZE_OFFS);
        EndianUtils.addIntLE(packet, width, BIWIDTH_OFFS);
        EndianUtils.addIntLE(packet, height, BIHEIGHT_OFFS);
        EndianUtils.addShortLE(packet, (short) 1, BIPLANES_OFFS);
        EndianUtils.addShortLE(packet, (short) bitsPerPixel, BIBITCOUNT_OFFS);
        // Image size in bytes: for 800x600 at 8 bits this is 800 * 600 * 8 / 8 = 480,000.
        EndianUtils.addIntLE(packet, width * height * bitsPerPixel / Byte.SIZE, BISIZEIMG_OFFS);
        EndianUtils.addIntLE(packet, paletteEntries, BICLRUSED_OFFS);
        EndianUtils.addIntLE(packet, paletteEntries, BICLRIMPT_OFFS);

        if (palette != null)
        {
            System.arraycopy(palette, 0, packet, BIHEADER_SIZE, paletteSize);
        }

        return packet;
    }

    /**
     * The output buffer is twice the input size, and the value lzf_compress returns is used as the
     * compressed length when the buffer is trimmed.
     */
    private byte[] compressPacket(byte[] packet)
    {
        byte[] compressed = new byte[2 * packet.length];
        int limit = LzfUtils.lzf_compress(packet, packet.length, compressed, compressed.length);
        return Arrays.copyOf(compressed, limit);
    }
}
