/*
 * Lets a caller name an interface method by calling it. capture() returns a proxy of interface T
 * whose every call only records the Method, which getCapturedMethod then returns.
 */
package com.mivilin.rescuesdk.internal.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * A helper class that records the latest method invocation on a proxy object.
 */
public class MethodInvocationCaptor<T> implements InvocationHandler {

    private T captor;
    private Method capturedMethod;

    public MethodInvocationCaptor(Class<T> className) {
        captor = className.cast(Proxy.newProxyInstance(
                MethodInvocationCaptor.class.getClassLoader(),
                new Class[] { className },
                this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        capturedMethod = method;
        // Returning null makes calls to methods with primitive return types throw
        // NullPointerException on unboxing.
        return null;
    }

    public T capture() {
        return captor;
    }

    public Method getCapturedMethod() {
        return capturedMethod;
    }

}
