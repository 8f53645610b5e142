/*
 * Finds the window manager implementation class, its mViews field and its getDefault method by
 * reflection once, in a static block, and returns the root-view array reached through them as a
 * list. The constructor throws UnsupportedOperationException when any lookup failed, so a
 * constructed instance always has all three members set.
 */
package com.mivilin.rescuesdk.internal.streaming.inapp.viewmanager;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Api8RootViewFinder implements RootViewFinder {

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
            windowManagerClass = Class.forName("android.view.WindowManagerImpl");
            viewsField = windowManagerClass.getDeclaredField("mViews");
            viewsField.setAccessible(true);
            getInstanceMethod = windowManagerClass.getMethod("getDefault");
        } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException e) {
            //do nothing, this will be handled in constructor
        }
    }

    /**
     * Checking here lets getRootViews use the reflected members without null checks.
     */
    public Api8RootViewFinder() {
        throwIfNull(windowManagerClass);
        throwIfNull(viewsField);
        throwIfNull(getInstanceMethod);
    }

    private void throwIfNull(Object possibleNull) {
        if (possibleNull == null) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public List<View> getRootViews() {
        List<View> result;
        Object rootViewsObject = getRootViewsObject();

        if (rootViewsObject instanceof View[]) {
            result = Arrays.asList((View[]) rootViewsObject);
        } else {
            result = new ArrayList<>();
        }

        return result;
    }

    /**
     * getDefault is static, so it is invoked with a null receiver, and mViews is then read from
     * the instance it returns; any reflection failure yields null, which getRootViews turns into
     * an empty list.
     */
    private Object getRootViewsObject() {
        Object result = null;

        try {
            Object wm = getInstanceMethod.invoke(null);
            result = viewsField.get(wm);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            //failed to get root views
        }

        return result;
    }
}
