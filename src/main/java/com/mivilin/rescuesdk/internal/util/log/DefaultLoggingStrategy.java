package com.mivilin.rescuesdk.internal.util.log;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The default SLF4J logging implementation.
 * Every requested logger is the SDK root logger.
 */
public class DefaultLoggingStrategy implements ILoggerFactory {

    private final static String SDK_ROOT_LOGGER_NAME = "Rescue-SDK";

    @Override
    public Logger getLogger(String loggerName) {
        return LoggerFactory.getLogger(SDK_ROOT_LOGGER_NAME);
    }
}
