/*
 * Logs the simple class name of every object the bus delivers, at warn level for connection errors
 * and at info level otherwise.
 */
package com.mivilin.rescuesdk.internal.eventbus;

import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.api.session.event.ConnectionErrorEvent;
import com.mivilin.rescuesdk.internal.util.log.ExternalLoggerFactory;

import org.slf4j.Logger;

public class ApiEventLogger {

    Logger logger = ExternalLoggerFactory.getLogger(getClass());

    private static final String LOG_MESSAGE = "Dispatched: %s";

    @Subscribe
    public void onEvent(Object event) {
        if (event instanceof ConnectionErrorEvent) {
            logger.warn(getLogMessage(event));
        } else {
            logger.info(getLogMessage(event));
        }
    }

    private String getLogMessage(Object event) {
        // Produces, for example, "Dispatched: ConnectionErrorEvent". Only the class name is
        // logged, not the event's fields.
        return String.format(LOG_MESSAGE, event.getClass().getSimpleName());
    }
}
