package com.mivilin.rescuesdk.internal.streaming.screenstreaming;

import com.mivilin.rescuesdk.internal.streaming.comm.RcOption;

import java.util.Set;

/**
 * Lifecycle of a content stream: start, optionally pause and resume, then stop.
 */
public interface ContentStreamer {

    void start(Set<RcOption> rcOptions);

    void pause();

    void resume();

    void setOnInterruptedListener(OnInterruptedListener onInterruptedListener);

    void stop();

    boolean shouldReportBackgroundState();

    interface OnInterruptedListener {
        void onInterrupted();
    }
}
