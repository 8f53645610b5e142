package com.mivilin.rescuesdk.api.eventbus;

import com.mivilin.rescuesdk.api.event.Event;

/**
 * An event bus. Subscribers are objects whose methods carry {@link Subscribe} and take one event.
 */
public interface EventDispatcher {

    void dispatch(Event event);

    void add(Object subscriber);

    void remove(Object subscriber);
}
