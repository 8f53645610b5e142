package com.mivilin.rescuesdk.internal.streaming.comm;

/**
 * Remote control options. Each name is the wire text of an "OPTION:<name>" line.
 */
public enum RcOption {
    ACCEPTREDIRECTS,
    BITFIELDS,
    CHAT,
    CONNECTMSGS,
    DEVICETEXT,
    DRAWMODE,
    FILEXFER,
    JPEG,
    LASERPOINTER,
    LZFONLY,
    MONITOREX,
    MOUSEWHEEL,
    MSGBOX,
    NOBACKBUFFER,
    NOVISUALEFFECTS,
    PRINTERFONTS,
    PROGRESSIVECHAN,
    QUALITYCTRL,
    QUALITYDIALUP,
    QUALITYSCALE,
    SMALLINITPACKET,
    STRREQSCREEN,
    WANTMOVES,
    WANTMOVESBB
}
