package com.mivilin.rescuesdk.internal.streaming.screenstreaming;

/**
 * Streamers report background state unless they override this.
 */
public abstract class ContentStreamerBase implements ContentStreamer{

    @Override
    public boolean shouldReportBackgroundState() {
        return true;
    }
}
