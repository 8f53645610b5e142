/*
 * Writes a nested ChatActionData field by serializing the whole nested object; its lines carry the
 * nested class's own @Line root, because the root and name passed to the factory are discarded.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.serializer;

import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;

import java.lang.reflect.Field;

/**
 * Serializes nested/sub objects of ChatActionData.
 */
class ChatActionDataLineWriter implements LineWriter {
    private final ChatActionData value;
    private final ChatActionDataSerializer serializer;

    public ChatActionDataLineWriter(ChatActionData value, ChatActionDataSerializer serializer) {
        this.value = value;
        this.serializer = serializer;
    }

    @Override
    public String write() {
        return serializer.write(value);
    }

    static class Factory implements LineWriterFactory {

        private ChatActionDataSerializer serializer;

        public Factory(ChatActionDataSerializer serializer) {
            this.serializer = serializer;
        }

        @Override
        public boolean canWrite(Field field, Object value) {
            // Tests the value, so a null nested field is not matched here; it falls through to the
            // catch-all writer and comes out as "...@null" unless it is skipped.
            return value instanceof ChatActionData;
        }

        @Override
        public LineWriter create(String rootLineName, String name, Object value) {
            return new ChatActionDataLineWriter((ChatActionData) value, serializer);
        }
    }
}
