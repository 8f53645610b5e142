/*
 * Stand-in for the native pixel-format library "yuv" (vendor native code, not available), which the
 * screen-streaming packetizer loads first (System.loadLibrary("yuv") in NativeScreenshotPacketizer).
 * Built from this file by the Maven build (gcc) for the machine's own architecture.
 *
 * It converts rows of RGBA pixels (bytes R, G, B, A: the little-endian ints the Java side hands over)
 * into the four screen formats the packets announce: 24-bit B,G,R; 15-bit RGB in 16 little-endian
 * bits (0rrrrrgggggbbbbb); 8-bit indices into the BGR233 palette (bbgggrrr); 4-bit indices into the
 * 16 grey levels of the gamma palette, two pixels a byte, the first in the high nibble.
 */
#include <stdint.h>

/* The grey levels of the 16-entry palette (PaletteGenerator.gamma16Values); 11 is the first white. */
static const int GREY_LEVELS[12] = {0, 28, 55, 75, 94, 115, 136, 158, 181, 203, 225, 255};

void yuv_rgba_to_bgr24(const uint8_t *src, uint8_t *dst, int pixels) {
    for (int i = 0; i < pixels; i++, src += 4) {
        *dst++ = src[2];
        *dst++ = src[1];
        *dst++ = src[0];
    }
}

void yuv_rgba_to_rgb555(const uint8_t *src, uint8_t *dst, int pixels) {
    for (int i = 0; i < pixels; i++, src += 4) {
        int v = ((src[0] >> 3) << 10) | ((src[1] >> 3) << 5) | (src[2] >> 3);
        *dst++ = (uint8_t) (v & 0xff);
        *dst++ = (uint8_t) (v >> 8);
    }
}

void yuv_rgba_to_bgr233(const uint8_t *src, uint8_t *dst, int pixels) {
    for (int i = 0; i < pixels; i++, src += 4) {
        *dst++ = (uint8_t) (((src[2] >> 6) << 6) | ((src[1] >> 5) << 3) | (src[0] >> 5));
    }
}

static int grey_index(const uint8_t *p) {
    int y = (p[0] * 299 + p[1] * 587 + p[2] * 114) / 1000;
    int best = 0;
    for (int i = 1; i < 12; i++) {
        int d = y - GREY_LEVELS[i], bd = y - GREY_LEVELS[best];
        if ((d < 0 ? -d : d) < (bd < 0 ? -bd : bd)) best = i;
    }
    return best;
}

void yuv_rgba_to_grey4(const uint8_t *src, uint8_t *dst, int pixels) {
    for (int i = 0; i < pixels; i += 2, src += 8) {
        int hi = grey_index(src);
        int lo = i + 1 < pixels ? grey_index(src + 4) : 0;
        *dst++ = (uint8_t) ((hi << 4) | lo);
    }
}
