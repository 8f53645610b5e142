/*
 * Decides whether a field and its value fit, then builds the matching LineWriter.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.serializer;

import java.lang.reflect.Field;

public interface LineWriterFactory {
    boolean canWrite(Field field, Object value);

    LineWriter create(String rootLineName, String name, Object value);
}
