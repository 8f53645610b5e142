package com.mivilin.rescuesdk.internal.streaming.comm;

import com.mivilin.rescuesdk.internal.comm.Connection;
import com.mivilin.rescuesdk.internal.streaming.OptionsParsedListener;

/**
 * This interface is listener for processing supported and unsupported RC options.
 */
public interface OptionHandler {

    void addOptionsParsedListener(OptionsParsedListener listener);

    void removeOptionsParsedListener(OptionsParsedListener listener);

    /**
     * Add supported options to the option handler
     * @param supportedOptions
     */
    void addSupportedOptions(RcOption... supportedOptions);

    /**
     * Process supported option and the listener sends options that has not been supported
     *
     * @param conn
     * @return true if the options were processed without an I/O failure
     */
    boolean readAndSendUnsupportedOptions(Connection conn);

    Options getOptions();
}
