/*
 * Converts shorts, ints and longs to and from little-endian byte order, either as new arrays or
 * read from and written into an existing array at an offset. No bounds are checked, so offset plus
 * the value's width must fit in the array.
 */
package com.mivilin.rescuesdk.internal.util;

public class EndianUtils {

	public static byte[] getShortLEBytes(short value) {
		return new byte[]{
				(byte)((value & 0x000000FF)),
				(byte)((value & 0x0000FF00) >>> 8),
		};
	}

	/**
	 * Example: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}, lowest byte first.
	 */
	public static byte[] getIntLEBytes(int value) {
		return new byte[]{
				(byte)((value & 0x000000FF)),
				(byte)((value & 0x0000FF00) >>> 8),
				(byte)((value & 0x00FF0000) >>> 16),
				(byte)((value & 0xFF000000) >>> 24)
		};
	}

	public static byte[] getLongLEBytes(long value) {
		return new byte[]{
				(byte)((value & 0x00000000000000FFL)),
				(byte)((value & 0x000000000000FF00L) >>> 8),
				(byte)((value & 0x0000000000FF0000L) >>> 16),
				(byte)((value & 0x00000000FF000000L) >>> 24),
				(byte)((value & 0x000000FF00000000L) >>> 32),
				(byte)((value & 0x0000FF0000000000L) >>> 40),
				(byte)((value & 0x00FF000000000000L) >>> 48),
				(byte)((value & 0xFF00000000000000L) >>> 56)
		};
	}

	public static short getShortLE(byte[] bytes, int offset) {
		return (short)(((bytes[offset] & 0xFF) | ((bytes[offset+1] & 0xFF) << 8)) & (-1));
	}

	/**
	 * Unlike getShortLE, the result is not sign-extended: bytes {0xFF, 0xFF} give 65535 here and
	 * -1 from getShortLE.
	 */
	public static int getUShortLE(byte[] bytes, int offset) {
		return ((bytes[offset] & 0x000000FF) | (bytes[offset+1] & 0x000000FF) << 8) & 0x0000FFFF;
	}

	public static int getIntLE(byte[] bytes, int offset) {
		// Each byte is masked with 0xFF before shifting because Java bytes sign-extend; without
		// the mask (byte)0x80 would set all the upper bits.
		return (bytes[offset] & 0x000000FF)
				| (bytes[offset+1] & 0x000000FF) << 8
				| (bytes[offset+2] & 0x000000FF) << 16
				| (bytes[offset+3] & 0x000000FF) << 24;
	}

	public static long getLongLE(byte[] bytes, int offset) {
		// The low half is masked to 32 bits because getIntLE returns a signed int, which would
		// otherwise fill the top 32 bits with ones whenever byte 3 is 0x80 or more.
		return (getIntLE(bytes, offset) & 0xFFFFFFFFL)
				| (bytes[offset+4] & 0x000000FFL) << 32
				| (bytes[offset+5] & 0x000000FFL) << 40
				| (bytes[offset+6] & 0x000000FFL) << 48
				| (bytes[offset+7] & 0x000000FFL) << 56;
	}

	public static void addShortLE(byte[] destinationArray, short source, int offset) {
		destinationArray[offset] = (byte) (source & 0x000000FF);
		destinationArray[offset + 1] = (byte) ((source & 0x0000FF00) >>> 8);
	}

	public static void addIntLE(byte[] destinationArray, int source, int offset) {
		destinationArray[offset] = (byte) (source & 0x000000FF);
		destinationArray[offset + 1] = (byte) ((source & 0x0000FF00) >>> 8);
		destinationArray[offset + 2] = (byte) ((source & 0x00FF0000) >>> 16);
		destinationArray[offset + 3] = (byte) ((source & 0xFF000000) >>> 24);
	}

	/**
	 * Values go into consecutive 4-byte slots: two values at offset 0 fill bytes 0 to 7.
	 */
	public static void addIntsLE(byte[] destinationArray, int offset, int... values) {
		for (int i = 0; i < values.length; i++) {
			addIntLE(destinationArray, values[i], offset + 4 * i);
		}
	}

	public static void addLongLE(byte[] destinationArray, long source, int offset) {
		destinationArray[offset] = (byte) (source & 0x00000000000000FFL);
		destinationArray[offset + 1] = (byte) ((source & 0x000000000000FF00L) >>> 8);
		destinationArray[offset + 2] = (byte) ((source & 0x0000000000FF0000L) >>> 16);
		destinationArray[offset + 3] = (byte) ((source & 0x00000000FF000000L) >>> 24);
		destinationArray[offset + 4] = (byte) ((source & 0x000000FF00000000L) >>> 32);
		destinationArray[offset + 5] = (byte) ((source & 0x0000FF0000000000L) >>> 40);
		destinationArray[offset + 6] = (byte) ((source & 0x00FF000000000000L) >>> 48);
		destinationArray[offset + 7] = (byte) ((source & 0xFF00000000000000L) >>> 56);
	}

}
