/*
 * Builds and parses screen-update packets, each a 40-byte little-endian header of ten ints
 * followed by picture bytes. createZipped deflates the input, createRaw wraps it as is, and from
 * decodes an existing buffer. All three go through one private constructor, which fixes the id to
 * ID_SCREENDELTA and the link type to slow. write lays the same ten ints back out in the same
 * order that from reads them, then appends the first compressedSize bytes of delta.
 */
package com.mivilin.rescuesdk.internal.streaming.comm.rc.packets;

import com.mivilin.rescuesdk.internal.util.EndianUtils;

import java.util.Arrays;
import java.util.zip.Deflater;

public class ScreenDeltaPacket implements WritablePacket
{
    /**
     * Ten header ints of 4 bytes each; the size field counts this header plus the compressed body.
     */
    private static final int RC_HEADER_SIZE = 40;

    private final byte[] delta;
    private final int id;
    private final int size;
    private final int compressedSize;
    private final int uncompressedSize;
    private final int left;
    private final int width;
    private final int top;
    private final int bottom;
    private final int linkType;
    private final int compression;

    private ScreenDeltaPacket(byte[] data, int lengthCompressed, int lengthUncompressed, int left, int width, int top,
            int bottom, int compression)
    {
        id = ID_SCREENDELTA;
        delta = data;
        size = lengthCompressed + RC_HEADER_SIZE;
        compressedSize = lengthCompressed;
        uncompressedSize = lengthUncompressed;
        this.left = left;
        this.width = width;
        this.top = top;
        this.bottom = bottom;
        linkType = SLOW_LINK_PACKET;
        this.compression = compression;
    }

    /**
     * right and bottom are turned into extents before storage. For left=10, right=50 the width is
     * 40, and for top=5, bottom=25 the field named bottom holds 20.
     */
    public static ScreenDeltaPacket createZipped(byte[] data, int sizeUncompressed, int left, int right, int top, int
            bottom)
    {
        // Compression level 3 with nowrap false, so the output is zlib-wrapped rather than raw
        // deflate.
        Deflater compresser = new Deflater(3, false);
        compresser.setInput(data, 0, sizeUncompressed);
        compresser.finish();

        // The output buffer is twice data.length and deflate is called once after finish;
        // sizeCompressed counts only the bytes actually written into it.
        byte[] compressed = new byte[data.length * 2];
        int sizeCompressed = compresser.deflate(compressed);

        // end releases the Deflater's native resources; the instance cannot be used afterwards.
        compresser.end();

        return new ScreenDeltaPacket(compressed, sizeCompressed, sizeUncompressed, left, right - left,
                top, bottom - top, COMPRESSION_ZIP);
    }

    /**
     * No compression: both compressed and uncompressed sizes are size, and the caller's array is
     * kept as delta without copying.
     */
    public static ScreenDeltaPacket createRaw(byte[] data, int size, int left, int right, int top, int bottom)
    {
        return new ScreenDeltaPacket(data, size, size, left, right - left, top, bottom - top, COMPRESSION_NONE);
    }

    /**
     * Returns null instead of throwing when the id is not ID_SCREENDELTA or the link type is not
     * slow; all ten header fields are read before either check.
     */
    public static ScreenDeltaPacket from(byte[] binary)
    {
        int id = EndianUtils.getIntLE(binary, 0);
        int size = EndianUtils.getIntLE(binary, 4);
        int lengthCompressed = EndianUtils.getIntLE(binary, 8);
        int lengthUncompressed = EndianUtils.getIntLE(binary, 12);
        int left = EndianUtils.getIntLE(binary, 16);
        int top = EndianUtils.getIntLE(binary, 20);
        int width = EndianUtils.getIntLE(binary, 24);
        int bottom = EndianUtils.getIntLE(binary, 28);
        int linkType = EndianUtils.getIntLE(binary, 32);
        int compression = EndianUtils.getIntLE(binary, 36);

        if (id != ID_SCREENDELTA)
        {
            return null;
        }

        if (linkType != SLOW_LINK_PACKET)
        {
            return null;
        }

        // The body is copied from offset 40 to the end of the buffer, so its length can exceed
        // lengthCompressed; write emits only the first compressedSize bytes.
        return new ScreenDeltaPacket(Arrays.copyOfRange(binary, RC_HEADER_SIZE, binary.length), lengthCompressed,
                lengthUncompressed, left, width, top,
                bottom, compression);
    }

    @Override
    public byte[] write()
    {
        int[] header = new int[10];
        // Total length is header plus compressedSize, which matches the size field; a 100-byte
        // compressed body gives 140 bytes.
        byte[] data = new byte[compressedSize + RC_HEADER_SIZE];

        header[0] = id; // int id = ID_SCREENDELTA
        header[1] = size; // int size = total size including the header
        header[2] = compressedSize; // int  = length of picture data in compressed bytes
        header[3] = uncompressedSize; // int  = length of picture data in uncompressed bytes
        header[4] = left; // int = picture bounding box - left
        header[5] = top; // int = picture bounding box - top
        header[6] = width; // int = picture bounding box - width
        header[7] = bottom; // int = picture bounding box - bottom
        header[8] = linkType; // link type, slow or fast
        header[9] = compression; // compression type (ZIP or none)
        EndianUtils.addIntsLE(data, 0, header);
        // Copies exactly compressedSize bytes, so any slack at the end of delta, such as the
        // oversized buffer from createZipped, is dropped.
        System.arraycopy(delta, 0, data, RC_HEADER_SIZE, compressedSize);
        return data;
    }

    @Override
    public String toString()
    {
        // Prints the whole delta array, so the output grows with the picture data.
        return "ScreenDeltaPacket{" + "delta=" + Arrays.toString(delta) + ", id=" + id + ", size=" + size
               + ", compressedSize="
               + compressedSize + ", uncompressedSize=" + uncompressedSize + ", left=" + left + ", top=" + top
               + ", width=" + width + ", bottom=" + bottom + ", " +
               "linkType=" + linkType + ", compression=" + compression + '}';
    }
}
