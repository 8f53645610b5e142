/*
 * Negotiates remote control options with the peer over a Connection. readAndSendUnsupportedOptions
 * reads OPTION: lines until a blank line or end of stream and turns fixed quality and SENDCONNTYPE
 * values into settings on a fresh Options. It confirms values that name an RcOption in the
 * supported set and writes an OPTIONNOTSUPPORTED reply for everything else. The supported set
 * starts from the injected @RcOptions set and grows through addSupportedOptions, which only
 * affects later reads. Registered OptionsParsedListener instances receive the resulting Options
 * after every read attempt.
 */
package com.mivilin.rescuesdk.internal.streaming.comm;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.comm.Connection;
import com.mivilin.rescuesdk.internal.streaming.OptionsParsedListener;
import com.mivilin.rescuesdk.internal.streaming.Quality;
import com.mivilin.rescuesdk.internal.util.io.RescueInputStream;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

/**
 * This class is listener for processing supported and unsupported RC options.
 */
public final class OptionHandlerImpl implements OptionHandler {

    private static final String STROPTION = "OPTION:";

    private final Logger logger = InternalLoggerFactory.getLogger(this.getClass());
    private final Collection<RcOption> supportedOptions = new HashSet<>();
    /**
     * Set-backed, so adding the same listener twice notifies it once; notification order is
     * unspecified.
     */
    private final Set<OptionsParsedListener> optionsParsedListeners = new HashSet<>();
    /**
     * Replaced by a new instance on each read and null until the first read gets that far.
     */
    private Options options;

    /**
     *
     * @param supportedOptionSet the initially supported options
     */
    @Inject
    public OptionHandlerImpl(@RcOptions Set<RcOption> supportedOptionSet) {
        supportedOptions.addAll(supportedOptionSet);
    }

    public final Options getOptions() {
        return options;
    }

    @Override
    public void addSupportedOptions(RcOption... supportedOptions) {
        this.supportedOptions.addAll(Arrays.asList(supportedOptions));
    }

    /**
     * Process supported options and sends options that has not been supported
     */
    public final boolean readAndSendUnsupportedOptions(final Connection conn) {
        // Stays false if an IOException ends processing; listeners are still notified below.
        boolean result = false;
        try {
            RescueInputStream rescueInputStream = conn.getInputStream();
            OutputStream outputStream = conn.getOutputStream();
            // Created per call over the connection's raw stream and uses the platform default
            // charset.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            logger.info("Processing remote control options...");
            options = new Options();
            String oneLine;
            boolean sendNotSupported = false;
            // A null (end of stream) or empty line ends the block; lines without the OPTION:
            // prefix are skipped silently.
            while (((oneLine = rescueInputStream.readLine()) != null) && !oneLine.isEmpty()) {
                if (oneLine.startsWith(STROPTION)) {
                    // Example: OPTION:DEFAULTQUALITY:LOW leaves DEFAULTQUALITY:LOW, which
                    // handleSupportedOption maps to Quality.LOW, so it is neither confirmed nor
                    // reported unsupported.
                    final String optionValue = oneLine.substring(STROPTION.length());
                    if (!handleSupportedOption(optionValue)) {
                        RcOption rcOption = null;
                        try {
                            // valueOf throws IllegalArgumentException for names that are not
                            // RcOption constants, e.g. OPTION:FOO, leaving rcOption null so FOO is
                            // reported unsupported.
                            rcOption = RcOption.valueOf(optionValue);
                        } catch (IllegalArgumentException e) {
                            //it's ok - option is not supported
                        }
                        if (rcOption != null && supportedOptions.contains(rcOption)) {
                            options.optionConfirmed(rcOption);
                        } else {
                            // Each unsupported value gets its own reply: the keyword line, the
                            // value, then an empty line.
                            outputStreamWriter.write("OPTIONNOTSUPPORTED\n");
                            outputStreamWriter.write(optionValue + "\n\n");
                            logger.debug("Option not supported: [{}]", optionValue);
                            sendNotSupported = true;
                        }
                    }
                }
            }
            // The summary reply goes out only when every option was handled or confirmed;
            // otherwise the peer sees just the per-option replies.
            if (!sendNotSupported) {
                outputStreamWriter.write("OPTIONSSUPPORTED\n\n\n");
                logger.debug("All options supported.");
            }
            // Needed for the buffered replies to reach the connection's stream; the writer is not
            // closed, so the stream stays open.
            outputStreamWriter.flush();
            logger.info("End of options processing.");
            result = true;
        } catch (IOException e) {
            logger.info("End of options processing with failure: {}", e);
        }
        // Runs after success and after an IOException alike, so listeners may get partially filled
        // Options.
        notifyOptionsParsedListeners();
        return result;
    }

    private void notifyOptionsParsedListeners() {
        for (OptionsParsedListener optionsParsedListener : optionsParsedListeners) {
            optionsParsedListener.onOptionsParsed(options);
        }
    }

    /**
     * Returns true only for these exact, case-sensitive strings; DEFAULTQUALITY:AUTO maps to
     * Quality.DEFAULT() and DEFAULTQUALITY:DIALUP to Quality.MONO.
     */
    protected boolean handleSupportedOption(final String option) {
        if (option.equals("SENDCONNTYPE")) {
            options.setSendConnType(true);
        } else if (option.equals("DEFAULTQUALITY:AUTO")) {
            options.setDefaultQuality(Quality.DEFAULT());
        } else if (option.equals("DEFAULTQUALITY:LOW")) {
            options.setDefaultQuality(Quality.LOW);
        } else if (option.equals("DEFAULTQUALITY:HIGH")) {
            options.setDefaultQuality(Quality.HIGH);
        } else if (option.equals("DEFAULTQUALITY:MEDIUM")) {
            options.setDefaultQuality(Quality.MED);
        } else if (option.equals("DEFAULTQUALITY:DIALUP")) {
            options.setDefaultQuality(Quality.MONO);
        } else {
            return false;
        }
        return true;
    }

    public void addOptionsParsedListener(OptionsParsedListener optionsParsedListener) {
        optionsParsedListeners.add(optionsParsedListener);
    }

    public void removeOptionsParsedListener(OptionsParsedListener optionsParsedListener) {
        optionsParsedListeners.remove(optionsParsedListener);
    }
}
