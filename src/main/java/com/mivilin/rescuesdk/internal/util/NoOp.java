package com.mivilin.rescuesdk.internal.util;

import com.google.common.base.Defaults;
import com.mivilin.rescuesdk.internal.inject.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Provides a means to create instances of classes that do nothing. Instances are backed by a
 * proxy class that has a no-op implementation for any method call.
 */
public final class NoOp {
    private final Object proxy;
    private List<Class> types;

    /**
     * Every type must be an interface, as dynamic proxies require.
     */
    public NoOp(Class[] types) {
        this.types = Arrays.asList(types);
        proxy = Proxy.newProxyInstance(
                getClass().getClassLoader(), types,
                new Handler());
    }

    public static NoOp forClasses(Class... type) {
        return new NoOp(type);
    }

    /**
     * Only the exact listed types are accepted. A superinterface is rejected even though the proxy
     * implements it.
     */
    public <T> T as(Class<T> type) {
        if(!types.contains(type)) {
            throw new ClassCastException("This factory does not implement " + type.getName());
        }
        return (T) proxy;
    }

    public static <T> T forClass(Class<T> type) {
        return forClasses(type).as(type);
    }

    public static <T> T createIfNull(@Nullable T value, Class<T> type) {
        return value != null ? value : forClass(type);
    }

    private static class Handler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Returns 0, false or null by return type, and an empty set for Set, so methods
            // returning other objects yield null rather than further no-op instances.
            if (method.getReturnType() == Set.class) return new HashSet<>();
            return Defaults.defaultValue(method.getReturnType());
        }
    }

}
