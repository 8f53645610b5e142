/*
 * Subscribes to internal bus events and republishes them on a target dispatcher. Events whose
 * class lies outside the internal package pass through unchanged; internal ones are translated or
 * dropped.
 */
package com.mivilin.rescuesdk.internal.eventbus;

import com.mivilin.rescuesdk.api.event.Event;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.api.session.Session;
import com.mivilin.rescuesdk.api.session.event.GeneralErrorEvent;
import com.mivilin.rescuesdk.api.session.event.WebsiteErrorEvent;

public class ApiEventForwarder {

    private final EventDispatcher target;

    public ApiEventForwarder(EventDispatcher target) {
        this.target = target;
    }

    @Subscribe
    public void onEvent(Event event) {

        // Matching on the fully qualified class name means any class declared under the internal
        // package counts as internal, even if it extends a public event.
        if (!event.getClass().getName().startsWith("com.mivilin.rescuesdk.internal")) {
            target.dispatch(event);
            return;
        }
        // Internal-only events should be translated to appropriate public events
        if (event instanceof WebsiteErrorEvent) {
            // An internal WebsiteErrorEvent becomes a GeneralErrorEvent for the same session,
            // naming the concrete class. Every other internal event is not forwarded.
            WebsiteErrorEvent websiteErrorEvent = (WebsiteErrorEvent) event;
            Session session = websiteErrorEvent.getSession();
            String message = String.format("The Rescue website returned an error (%s)", event.getClass().getSimpleName());

            GeneralErrorEvent generalErrorEvent = new GeneralErrorEvent(session, message);
            target.dispatch(generalErrorEvent);
        }
    }
}
