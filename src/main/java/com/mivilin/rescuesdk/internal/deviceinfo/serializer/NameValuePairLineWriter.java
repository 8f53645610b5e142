/*
 * Catch-all writer that prints a value's String.valueOf form as a plain name/value line.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.serializer;

import java.lang.reflect.Field;

final class NameValuePairLineWriter extends AbstractNameValuePairLineWriter implements LineWriter {

    private final String value;

    public NameValuePairLineWriter(String rootLineName, String name, String value) {
        super(rootLineName, name);
        this.value = value;
    }

    @Override
    protected String valueAsString() {
        return value;
    }

    static class Factory implements LineWriterFactory {

        @Override
        public LineWriter create(String rootLineName, String name, Object value) {
            // String.valueOf turns a null value into the text "null", so an unskipped null field
            // is written as "NAME@null".
            return new NameValuePairLineWriter(rootLineName, name, String.valueOf(value));
        }

        @Override
        public boolean canWrite(Field field, Object value) {
            // Accepts everything, so it must be the last factory the serializer tries.
            return true;
        }
    }
}
