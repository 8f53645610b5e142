/*
 * Shared integer codes for the remote-control protocol: link types, compression kinds, pixel
 * formats, control event codes and packet ids. The packet classes use these names unqualified,
 * through the interfaces they implement.
 */
package com.mivilin.rescuesdk.internal.streaming.comm.rc.packets;

public interface RcPacketConstants
{
    int FAST_LINK_PACKET = 0;
    int SLOW_LINK_PACKET = 1;

    int COMPRESSION_NONE = 0;
    int COMPRESSION_ZIP = 1;
    int COMPRESSION_LZF = 2;

    /**
     * ScreenInitPacket.validateFormatAndGetBitsPerPixel maps these codes to bits per pixel: 1 is 4
     * bits, 2 and 3 are 8, 4 is 16, 5 is 24 and 6 is 32.
     */
    int FORMAT_4GRAY = 1;
    int FORMAT_8GRAY = 2;
    int FORMAT_8OPT = 3;
    int FORMAT_15RGB = 4;
    int FORMAT_24RGB = 5;
    int FORMAT_32RGBA = 6;

    /**
     * The default is the 8-bit optimal palette format, code 3.
     */
    int FORMAT_DEFAULT = FORMAT_8OPT;

    int HEADER_SIZE = 8;

    int EVENT_DISCONNECT = 20;
    int EVENT_FOCUSLOST = 19;
    int EVENT_WANTSSLOWLINK = 21;
    int EVENT_WANTSFASTLINK = 23;
    int EVENT_WANTSQUALITYAUTO = 24;
    int EVENT_WANTSQUALITYLOW = 25;
    int EVENT_WANTSQUALITYHIGH = 26;
    int EVENT_WANTSQUALITYMED = 27;
    int EVENT_DRAWMODE_ON = 28;
    int EVENT_DRAWMODE_OFF = 29;
    int EVENT_DRAWMODE_CLS = 30;
    int EVENT_WANTSQUALITYDIALUP = 31;
    int EVENT_LASERPOINTER_ON = 32;
    int EVENT_LASERPOINTER_OFF = 33;
    int EVENT_WANTSQUALITYJPEG = 42;
    int EVENT_REQUEST_FREEZE_MEDIA_STREAM = 0x3C;
    /**
     * Defined as one above the freeze request, 0x3C + 1 = 61, so changing the freeze code moves
     * this one too.
     */
    int EVENT_REQUEST_UNFREEZE_MEDIA_STREAM = EVENT_REQUEST_FREEZE_MEDIA_STREAM + 1;

    int ID_SCREENINFO = 101;
    int ID_ACK = 201;
    int ID_KBD = 301;
    int ID_MOUSE = 302;
    int ID_SETSCREEN = 306;
    int ID_SCREENDELTA = 104;

    int ID_SPECIAL = 305;

    int ID_PAUSED = 133;
    int ID_RESUMED = 134;
    int ID_CALL_INCOMING = 141;
    int ID_CALL_DISCONNECTED = 142;

    int ID_SCREENINIT = 102;
    int ID_CUSTOMER_MUTED = 143;
    int ID_CUSTOMER_UNMUTED = 144;
    int ID_FLASH_ON = 139;
    int ID_FLASH_OFF = 140;

    int ID_BACKGROUND = 135;
    int ID_FOREGROUND = 136;
    int ID_MEDIA_STREAM_FROZEN = 0x89;
    /**
     * 0x89 is 137, so this resolves to 138; the pair follows ID_FOREGROUND at 136.
     */
    int ID_MEDIA_STREAM_UNFROZEN = ID_MEDIA_STREAM_FROZEN + 1;

    int ID_MEDIA_SESSION_MESSAGE = 320;
    int ID_WHITEBOARD_SEGMENT_POINT = 321;
    int ID_WHITEBOARD_SEGMENT_CLEAR = 322;
    int ID_WHITEBOARD_SEGMENT_TRANSFORMATION = 323;
    int ID_MEDIA_STREAM_RESOLUTION = 324;
}
