/*
 * Writes a Parseable field's getValue() text as a name/value line; the value is read when write
 * runs, not when the writer is created.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.serializer;

import com.mivilin.rescuesdk.internal.util.Parseable;

import java.lang.reflect.Field;

/**
 * Serializes {@link Parseable} objects.
 */
class ParseableValueLineWriter extends AbstractNameValuePairLineWriter implements LineWriter {
    private final Parseable value;

    public ParseableValueLineWriter(String rootLineName, String name, Parseable value) {
        super(rootLineName, name);
        this.value = value;
    }

    @Override
    protected String valueAsString() {
        return value.getValue();
    }

    static class Factory implements LineWriterFactory {

        @Override
        public boolean canWrite(Field field, Object value) {
            // Tests the value, so a null Parseable field is not matched and falls through to the
            // catch-all writer.
            return value instanceof Parseable;
        }

        @Override
        public LineWriter create(String rootLineName, String name, Object value) {
            return new ParseableValueLineWriter(rootLineName, name, (Parseable)value);
        }
    }
}
