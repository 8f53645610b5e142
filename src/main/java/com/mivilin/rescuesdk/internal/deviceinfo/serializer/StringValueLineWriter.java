/*
 * Only the Factory does work: it reads the StringValue once when the writer is created and returns
 * a NameValuePairLineWriter, so later changes to the StringValue are not written.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.serializer;

import com.mivilin.rescuesdk.internal.deviceinfo.StringValue;

import java.lang.reflect.Field;

/**
 * Serializes {@link StringValue} objects.
 */
public class StringValueLineWriter implements LineWriter {

    @Override
    public String write() {
        return null;
    }

    public static class Factory implements LineWriterFactory {
        @Override
        public boolean canWrite(Field field, Object value) {
            return value instanceof StringValue;
        }

        @Override
        public LineWriter create(String rootLineName, String name, Object value) {
            String paramString = ((StringValue)value).getValue();

            return new NameValuePairLineWriter(rootLineName, name, paramString);
        }
    }
}
