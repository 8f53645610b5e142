package com.mivilin.rescuesdk.internal.streaming.screenstreaming.pixelformat;

/**
 * Byte order of the pixels a screenshot provider delivers.
 */
public enum InputPixelFormat {
    ARGB32,
    RGBA32_LOWENDIAN
}
