/*
 * Pairs a subscriber object with one of its annotated methods so events can be delivered to it by
 * reflection. The method's first parameter type serves as the event type it accepts.
 */
package com.mivilin.rescuesdk.internal.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/* package */ class EventHandler {

    private Object handlerInstance;
    private Method handlerMethod;

    /* package */ EventHandler(Object handlerInstance, Method handlerMethod) {
        this.handlerInstance = handlerInstance;
        this.handlerMethod = handlerMethod;
    }

    /* package */ void handle(Object event) {

        try {
            // A public method that reflection cannot yet reach is made accessible first.
            // Reflection failures are rethrown as unchecked exceptions naming the handler.
            if (isHandlerPublicButInaccessible()) {
                handlerMethod.setAccessible(true);
            }
            handlerMethod.invoke(handlerInstance, event);
        } catch (IllegalAccessException e) {
            throw new InaccessibleEventHandlerException(handlerInstance, handlerMethod, e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // A RuntimeException thrown by the handler becomes the direct cause; other failures
            // keep the InvocationTargetException wrapper.
            if (cause instanceof RuntimeException) {
                throw new EventHandlerInvocationException(handlerInstance, handlerMethod, cause);
            }
            throw new EventHandlerInvocationException(handlerInstance, handlerMethod, e);
        }
    }

    private boolean isHandlerPublicButInaccessible() {
        return Modifier.isPublic(handlerMethod.getModifiers()) && !handlerMethod.isAccessible();
    }

    /* package */ Class eventType() {
        // Assumes exactly one parameter, which ProducerEventDispatcher.checkArguments enforces
        // before handlers are created.
        return handlerMethod.getParameterTypes()[0];
    }
}
