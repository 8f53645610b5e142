/*
 * Produces a writer's serialized text for one field or nested object.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.serializer;

public interface LineWriter {
    String write();
}
