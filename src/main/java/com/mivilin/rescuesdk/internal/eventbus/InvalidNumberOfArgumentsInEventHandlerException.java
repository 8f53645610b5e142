/*
 * Unchecked exception thrown while scanning a subscriber when an annotated method does not take
 * exactly one parameter. The message names the annotation, subscriber class and method.
 */
package com.mivilin.rescuesdk.internal.eventbus;

import com.mivilin.rescuesdk.api.eventbus.Subscribe;

import java.lang.reflect.Method;

/* package */ class InvalidNumberOfArgumentsInEventHandlerException extends RuntimeException {

    /* package */ InvalidNumberOfArgumentsInEventHandlerException(Object handlerInstance, Method method) {
        super(String.format("%s annotated %s.%s(...) must have one parameter", Subscribe.class.getSimpleName(), handlerInstance.getClass().getName(), method.getName()));
    }
}
