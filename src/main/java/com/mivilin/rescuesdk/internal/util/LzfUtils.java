/*
 * Compresses and decompresses byte ranges in the LZF format. The compressor hashes each 3-byte
 * window into a 16384-slot table of last positions to find an earlier match at most 8192 bytes
 * back. It emits literal runs of 1 to 32 bytes or back-references of 3 to 264 bytes, and the
 * decompressor replays these tokens. Both return the number of bytes written, or 0 when the output
 * range is too small.
 */
package com.mivilin.rescuesdk.internal.util;

public class LzfUtils {

	private LzfUtils() {
	}

	private static final int HLOG = 14;
	private static final int HSIZE = (1 << HLOG);
	private static final int MAX_LIT = (1 << 5);
	private static final int MAX_OFF = (1 << 13);
	/**
	 * MAX_REF is 264, so a match length minus 2 is at most 262, which the long form stores as 7
	 * plus an extra byte of 255.
	 */
	private static final int MAX_REF = ((1 << 8) + (1 << 3));

	public static int lzf_compress(byte input[], int in_len, byte output[], int out_len) {
		return lzf_compress(input, 0, in_len, output, 0, out_len);
	}

	public static int lzf_compress(byte input[], int inPos, int in_len, byte output[], int outPos, int out_len) {
		int hslot;
		int iidx;
		int oidx;
		int reference;

		// FRST reads two bytes at inPos, so the input array must hold at least inPos + 2 bytes;
		// NEXT reads two bytes ahead, which is why hashing stops at maxIdx.
		int hval = FRST(input, inPos);
		int off;
		int lit = 0;
		int[] hashtab = new int[HSIZE];

		iidx = inPos;
		oidx = outPos;
		int maxIdx = inPos + in_len - 2;
		int maxOutIdx = outPos + out_len;

		do {
			if (iidx < maxIdx) {
				hval = NEXT(hval, input, iidx);
				hslot = IDX(hval);
				reference = hashtab[hslot];
				hashtab[hslot] = iidx;

				// Empty slots hold 0, so requiring reference > inPos keeps them from matching. off
				// is the distance minus 1 and must fit in 13 bits.
				if ((off = iidx - reference - 1) < MAX_OFF && iidx + 4 < inPos + in_len && reference > inPos //
						&& input[reference] == input[iidx] && input[reference + 1] == input[iidx + 1] //
						&& input[reference + 2] == input[iidx + 2]) {
					/* match found at *reference++ */
					int len = 2;
					int maxlen = in_len - iidx + inPos - 2;
					maxlen = maxlen > MAX_REF ? MAX_REF : maxlen;

					// Reserves room for the pending literals, their control byte and up to three
					// reference bytes.
					if (oidx + lit + 1 + 3 >= maxOutIdx) {
						return 0;
					}

					do {
						len++;
						if (len >= maxlen || input[reference + len] != input[iidx + len]) {
							break;
						}
					} while (true);

					// Pending literals are flushed first. lit is negated so that input[iidx + lit]
					// walks the last lit bytes; for example, lit 3 copies iidx-3 to iidx-1.
					if (lit != 0) {
						output[oidx++] = (byte) (lit - 1);
						lit = -lit;
						do {
							output[oidx++] = input[iidx + lit];
						} while ((++lit) != 0);
					}

					len -= 2;
					iidx++;

					// Example: a 5-byte match stores 3 in the top 3 bits; a 12-byte match stores 7
					// there and 3 in an extra byte.
					if (len < 7) {
						output[oidx++] = (byte) ((off >>> 8) + (len << 5));
					} else {
						output[oidx++] = (byte) ((off >>> 8) + (7 << 5));
						output[oidx++] = (byte) (len - 7);
					}

					output[oidx++] = (byte) off;

					iidx += len;
					hval = FRST(input, iidx);

					hval = NEXT(hval, input, iidx);
					hashtab[IDX(hval)] = iidx;
					iidx++;

					continue;
				}
			} else if (iidx == inPos + in_len) {
				/* at the end, just copy the rest */
				break;
			}

			/* one more literal byte we must copy */
			lit++;
			iidx++;

			if (lit == MAX_LIT) {
				if (oidx + 1 + MAX_LIT >= maxOutIdx) {
					return 0;
				}

				output[oidx++] = (byte) (MAX_LIT - 1);
				lit = -lit;
				do {
					output[oidx++] = input[iidx + lit];
				} while ((++lit) != 0);
			}

		} while (true);

		if (lit != 0) {
			if (oidx + lit + 1 >= maxOutIdx) {
				return 0;
			}

			output[oidx++] = (byte) (lit - 1);
			lit = -lit;
			do {
				output[oidx++] = input[iidx + lit];
			} while ((++lit) != 0);
		}

		return oidx - outPos;
	}

	public static int lzf_decompress(byte input[], int inPos, int in_len, byte output[], int outPos, int out_len) {
		int iidx = inPos;
		int oidx = outPos;
		int maxOutIdx = outPos + out_len;
		int maxInIdx = inPos + in_len;
		do {
			int ctrl = input[iidx++] & 0xFF;
			if (ctrl < (1 << 5)) /* literal run */
			{
				ctrl++;

				if (oidx + ctrl > maxOutIdx) {
					return 0;
				}
				do {
					output[oidx++] = input[iidx++];
				} while ((--ctrl) != 0);
			} else { /* back reference */
				int len = ctrl >> 5;

				int ref = oidx - ((ctrl & 0x1f) << 8) - 1;

				if (len == 7) {
					len += input[iidx++] & 0xFF;
				}

				ref -= input[iidx++] & 0xFF;

				if (oidx + len + 2 > maxOutIdx) {
					return 0;
				}

				if (ref < outPos) {
					return 0;
				}

				// Copying byte by byte lets a reference overlap its own output: off 0 repeats the
				// previous byte len + 2 times.
				output[oidx++] = output[ref++];
				output[oidx++] = output[ref++];

				do {
					output[oidx++] = output[ref++];
				} while ((--len) != 0);
			}
		} while (oidx < maxOutIdx && iidx < maxInIdx);

		return oidx - outPos;
	}

	private static final int FRST(byte data[], int inPos) {
		return ((data[inPos] & 0xff) << 8) | (data[inPos + 1] & 0xff);
	}

	private static final int NEXT(int v, byte data[], int p) {
		return (v << 8) | (data[p + 2] & 0xff);

	}

	private static final int IDX(int i) {
		return ((((i << 5) ^ i) >>> 10) + (i * 3)) & (HSIZE - 1);
	}

}
