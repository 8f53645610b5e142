package com.mivilin.rescuesdk.internal.streaming.screenstreaming;

public class PaletteGenerator {
    /**
     * Gamma-corrected levels for the 16 gray shades. Entries 11 to 15 all saturate at 255.
     */
    static int[] gamma16Values = {0, 28, 55, 75, 94, 115, 136, 158, 181, 203, 225, 255, 255, 255, 255, 255};

    private PaletteGenerator() {
    }

    // Create 16 color grayscale palette
    public static byte[] getGrayscale4Palette() {
        // Each entry takes 4 bytes: three equal colour bytes and a zero fourth byte.
        byte[] paletteBuf = new byte[4 * 16];
        int index = 0;

        for (int i = 0; i < 16; i++) {
            int color = gamma16Values[i];
            paletteBuf[index++] = (byte) color;
            paletteBuf[index++] = (byte) color;
            paletteBuf[index++] = (byte) color;
            paletteBuf[index++] = 0;
        }
        return paletteBuf;
    }

    // Create grayscale palette
    public static byte[] getGrayscale8Palette() {
        byte[] paletteBuf = new byte[4 * 256];
        int index = 0;

        for (int i = 0; i < 256; i++) {
            byte color = (byte) i;
            paletteBuf[index++] = color;
            paletteBuf[index++] = color;
            paletteBuf[index++] = color;
            paletteBuf[index++] = 0;
        }
        return paletteBuf;
    }

    // Create BGR233 color palette
    public static byte[] getBGR233OptimalPalette() {

        byte[] pathetteBuff = new byte[4 * 256];
        byte bgr233Rounded = 0;

        int index = 0;

        for (int i = 0; i < 256; i++) {
            bgr233Rounded = (byte) i;

            // bbgggrrr
            int b = bgr233Rounded & 0xC0;
            int g = bgr233Rounded & 0x38;
            int r = bgr233Rounded & 0x7;

            b = b >>> 6;
            g = g >>> 3;

            // Integer division gives 256/3 = 85 and 256/7 = 36. The +3 lets 7 * 36 + 3 reach 255,
            // so 0xFF maps to 255, 255, 255 and 0x00 maps to 0, 3, 3.
            b = b * (256 / 3);
            g = g * (256 / 7) + 3;
            r = r * (256 / 7) + 3;

            // Bytes are written in the order blue, green, red, then 0.
            pathetteBuff[index++] = (byte) b;
            pathetteBuff[index++] = (byte) g;
            pathetteBuff[index++] = (byte) r;
            pathetteBuff[index++] = 0;
        }
        
        return pathetteBuff;
    }
}
