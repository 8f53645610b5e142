package com.mivilin.rescuesdk.internal.streaming;

import com.mivilin.rescuesdk.internal.streaming.comm.Options;

/**
 * Options listener
 */
public interface OptionsParsedListener {

    /**
     * Triggered, when options are parsed successfully.
     */
    void onOptionsParsed(Options options);
}
