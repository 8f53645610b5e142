package com.mivilin.rescuesdk.internal.util;

/**
 * Creates a new instance on each call.
 */
public interface Factory<T> {

    T newInstance();
}
