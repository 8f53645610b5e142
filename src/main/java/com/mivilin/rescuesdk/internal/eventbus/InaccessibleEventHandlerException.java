/*
 * Unchecked exception raised when reflection cannot access a handler method. Its message names the
 * annotation, subscriber class and method, and it keeps the underlying cause.
 */
package com.mivilin.rescuesdk.internal.eventbus;

import com.mivilin.rescuesdk.api.eventbus.Subscribe;

import java.lang.reflect.Method;

/* package */ class InaccessibleEventHandlerException extends RuntimeException {

    /* package */ InaccessibleEventHandlerException(Object handlerInstance, Method method, Throwable cause) {
        super(String.format("%s annotated %s.%s(...) must have public modifier", Subscribe.class.getSimpleName(), handlerInstance.getClass().getName(), method.getName()), cause);
    }
}
