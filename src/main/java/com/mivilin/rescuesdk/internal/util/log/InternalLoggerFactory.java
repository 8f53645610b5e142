package com.mivilin.rescuesdk.internal.util.log;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

/**
 * A facade to get logger objects for internal classes.
 *
 * ERROR - Runtime errors or unexpected conditions.
 *           logger.error("An error occured!", exception);
 * WARN  - Use of deprecated APIs, poor use of API, 'almost' errors, other runtime situations that are undesirable or unexpected, but not necessarily "wrong".
 *           logger.warn("Possible error!", exception);
 * INFO  - Interesting runtime events (startup/shutdown). Expect these to be immediately visible on a console, so be conservative and keep to a minimum.
 *           logger.info("Something happened");
 * DEBUG - Detailed information on the flow through the system. Expect these to be written to logs only. General change of state or execution.
 *           logger.debug("Function has been called with: " + someVariable);
 * TRACE - Most detailed information.
 *           logger.trace("Entering method foo" );
 */
public class InternalLoggerFactory implements ILoggerFactory {

    public static final String NAMED = "internalLogger";

    private static InternalLoggerFactory INSTANCE = new InternalLoggerFactory();

    /**
     * Starts with the default so logging works before any injector exists. Guice static injection
     * may replace it later, but loggers fetched earlier keep what the old strategy returned.
     */
    @SuppressWarnings("unused")
    @Inject @Named(NAMED)
    private static ILoggerFactory strategy = new DefaultLoggingStrategy();

    /**
     * Get the logger for a given class.
     *
     * @param clazz class to log to
     * @return the logger
     */
    public static Logger getLogger(Class<?> clazz) {
        // The class name is passed on, but the default strategy ignores it; a null class throws
        // NullPointerException.
        return INSTANCE.getLogger(clazz.getName());
    }

    @Override
    public Logger getLogger(String name) {
        return strategy.getLogger(name);
    }
}
