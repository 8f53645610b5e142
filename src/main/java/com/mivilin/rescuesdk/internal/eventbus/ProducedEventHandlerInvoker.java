package com.mivilin.rescuesdk.internal.eventbus;

import com.annimon.stream.Stream;
import com.mivilin.rescuesdk.api.eventbus.Producer;

import java.util.List;

/**
 * This class caches the result of a producer produce method call and invokes the compatible
 * event handlers with the produced object
 */
/* package */ class ProducedEventHandlerInvoker {

    private Object producedValue;
    private List<EventHandler> handlers;

    /* package */ static ProducedEventHandlerInvoker fromProducer(Producer producer,
                                                                  List<EventHandler> compatibleHandlers) {
        // produce() is called once and its value cached, so every handler receives the same
        // object.
        return new ProducedEventHandlerInvoker(producer.produce(), compatibleHandlers);
    }

    private ProducedEventHandlerInvoker(Object producedValue, List<EventHandler> handlers) {
        this.producedValue = producedValue;
        this.handlers = handlers;
    }

    /* package */ void callHandlers() {
        // Only handlers whose parameter type accepts the value's runtime class are called. For
        // example, an Event parameter accepts any subclass.
        Stream.of(handlers)
                .filter(handler -> handler.eventType().isAssignableFrom(producedValue.getClass()))
                .forEach(handler -> { handler.handle(producedValue); });
    }
}
