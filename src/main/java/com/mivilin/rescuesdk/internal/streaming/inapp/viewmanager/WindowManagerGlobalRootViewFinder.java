/*
 * Base for finders that read root views from the global window manager. A static block resolves
 * the class, its mViews field and its getInstance method by reflection once, and each subclass
 * converts the raw field value into a list. The constructor throws UnsupportedOperationException
 * if any of the three members was not found.
 */
package com.mivilin.rescuesdk.internal.streaming.inapp.viewmanager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class WindowManagerGlobalRootViewFinder implements RootViewFinder {

    private static Class<?> windowManagerClass;
    private static Field viewsField;
    private static Method getInstanceMethod;

    static {
        init();
    }

    /**
     * Lookup stops at the first failure, which leaves that member and every one after it null.
     */
    private static void init() {
        try {
            windowManagerClass = Class.forName("android.view.WindowManagerGlobal");
            viewsField = windowManagerClass.getDeclaredField("mViews");
            viewsField.setAccessible(true);
            getInstanceMethod = windowManagerClass.getMethod("getInstance");
        } catch (NullPointerException | NoSuchMethodException | NoSuchFieldException | ClassNotFoundException e) {
            //do nothing, this will be handled in constructor
        }
    }

    public WindowManagerGlobalRootViewFinder() {
        throwIfNull(windowManagerClass);
        throwIfNull(viewsField);
        throwIfNull(getInstanceMethod);
    }

    private void throwIfNull(Object possibleNull) {
        if (possibleNull == null) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Returns null when the reflective call or the field read fails; subclasses map null, like any
     * value of an unexpected type, to an empty list.
     */
    protected Object getRootViewsObjectFromWindowManagerGlobal() {
        Object result = null;

        try {
            Object windowManagerGlobal = getInstanceMethod.invoke(null);
            result = viewsField.get(windowManagerGlobal);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            //a null result is handled by the subclasses
        }

        return result;
    }
}
