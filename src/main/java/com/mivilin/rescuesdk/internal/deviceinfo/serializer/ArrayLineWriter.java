/*
 * Writes an array field of ChatActionData elements: each element's lines are prefixed with the
 * array name and a four-character index, and a final line gives the element count. Elements go
 * through the shared ChatActionDataSerializer, so nested data recurses.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.serializer;

import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;

import java.lang.reflect.Field;

/**
 * Serializes ChatActionData arrays.
 */
class ArrayLineWriter implements LineWriter {
    private static final String[] RESCUE_HEX_CODES = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ":", ";", "<", "=", ">", "?"};

    /**
     * Encodes the low 16 bits of idx as four characters, one per nibble from high to low; the
     * table maps 0–15 to the consecutive characters '0' to '?', so 26 (0x1A) becomes "001:".
     */
    protected static String asRescueHexIndex(int idx) {
        //noinspection PointlessBitwiseExpression
        return RESCUE_HEX_CODES[(idx >> 12) & 0xF] +
                RESCUE_HEX_CODES[(idx >> 8) & 0xF] +
                RESCUE_HEX_CODES[(idx >> 4) & 0xF] +
                RESCUE_HEX_CODES[idx & 0xF];
    }

    private final String name;
    private final ChatActionData[] value;
    private final ChatActionDataSerializer serializer;

    private ArrayLineWriter(String name, ChatActionData[] value, ChatActionDataSerializer serializer) {
        this.name = name;
        this.value = value;
        this.serializer = serializer;
    }

    @Override
    public String write() {
        // The factory tests the field type, not the value, so it still accepts a null array, which
        // yields no output at all.
        if (value == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();

        int count = 0;
        for (ChatActionData element : value) {
            // Indices start at 1 because count is pre-incremented; a null element makes findLines
            // throw NullPointerException.
            writeElement(result, ++count, element);
        }

        // The count line follows the elements and has no root prefix, for example "X@2\n".
        result.append(name);
        result.append(ChatActionDataSerializer.VALUE_SEPARATOR);
        result.append(value.length);
        result.append(ChatActionDataSerializer.NEWLINE);

        return result.toString();
    }

    private void writeElement(StringBuilder builder, int index, ChatActionData element) {
        String fullName = String.format("%s/%s/", this.name, asRescueHexIndex(index));

        serializer.writeWithLinePrefix(element, builder, fullName);
    }

    static class Factory implements LineWriterFactory {

        private ChatActionDataSerializer serializer;

        public Factory(ChatActionDataSerializer serializer) {
            this.serializer = serializer;
        }

        @Override
        public boolean canWrite(Field field, Object value) {
            return isArray(field) && hasChatActionDataItems(field);
        }

        private boolean isArray(Field field) {
            return field.getType().isArray();
        }

        private boolean hasChatActionDataItems(Field field) {
            return ChatActionData.class.isAssignableFrom(field.getType().getComponentType());
        }

        @Override
        public LineWriter create(String rootLineName, String name, Object value) {
            return new ArrayLineWriter(name, (ChatActionData[]) value, serializer);
        }
    }
}
