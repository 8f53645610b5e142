/*
 * Unchecked wrapper for a failure inside a reflectively invoked handler, with a message such as
 * "Failed to invoke Foo.onEvent(...)".
 */
package com.mivilin.rescuesdk.internal.eventbus;

import java.lang.reflect.Method;

/* package */ class EventHandlerInvocationException extends RuntimeException {

    /* package */ EventHandlerInvocationException(Object handlerInstance, Method method, Throwable cause) {
        super(String.format("Failed to invoke %s.%s(...)", handlerInstance.getClass().getName(), method.getName()), cause);
    }
}
