/*
 * Splits a length-prefixed protocol message into its header line and its data, so that a typed
 * message can later be built from the data. A concrete Parser checks the identifier prefix, reads
 * the announced length, trims the data and hands the pieces to createHeader. Each Header subclass
 * then names, through getMessageParser, the parser that turns it into its full message.
 * asProtocolMessage rebuilds the text as the header line, a newline and the trimmed data.
 */
package com.mivilin.rescuesdk.internal.chat.messages;

import com.mivilin.rescuesdk.internal.chat.ProtocolMessageParser;

abstract public class ProtocolMessageHeader<T extends ProtocolMessage> implements ProtocolMessage  {
    private String command;
    private String data;
    private int parsedLength;

    protected ProtocolMessageHeader(int length, String command, String data) {
        this.parsedLength = length;
        this.command = command;
        this.data = data;
    }

    public int getParsedLength() {
        return parsedLength;
    }

    public String getDataChunk() {
        return data;
    }

    public String getCommandChunk() {
        return command + "\n";
    }

    @Override
    public String asProtocolMessage() {
        return getCommandChunk() + getDataChunk();
    }

    public abstract ProtocolMessageParser<T> getMessageParser();

    public abstract static class Parser<U extends ProtocolMessage> implements ProtocolMessageParser<ProtocolMessageHeader<U>> {
        protected String identifier;

        public Parser(String identifier) {
            this.identifier = identifier;
        }

        @Override
        public ProtocolMessageHeader<U> parse(String message) {
            if (message.startsWith(identifier)) {
                int newLine = message.indexOf('\n');
                if (newLine != -1) {
                    // [identifier][length]\n[data] or [identifier][length]:...\n[data]. The colon
                    // is looked for in the header line only, after the identifier, so a colon
                    // inside the identifier or the data is skipped.
                    String header = message.substring(0, newLine);
                    int colonIndex = header.indexOf(':', identifier.length());
                    // The length runs from the end of the identifier to the colon or the line end,
                    // so "URL:5\n..." gives 5; a non-numeric value makes Integer.parseInt throw
                    // NumberFormatException.
                    int length = Integer.parseInt(header.substring(identifier.length(), colonIndex != -1 ? colonIndex : newLine));
                    String chunk = message.substring(newLine + 1);
                    // Keep at most the announced length of data
                    chunk = truncateToBytes(chunk, length);
                    return createHeader(length, header, chunk);
                }
            }
            // Null when the identifier or newline is missing.
            return null;
        }

        protected abstract ProtocolMessageHeader<U> createHeader(int length, String header, String chunk);

        /**
         * Returns the longest prefix whose UTF-8 size fits in maxBytes without splitting a code
         * point: with maxBytes 5, "héllo" gives "héll" (1+2+1+1 bytes), and a zero or negative
         * limit gives an empty string.
         */
        private static String truncateToBytes(String text, int maxBytes) {
            int bytes = 0;
            int i = 0;
            while (i < text.length()) {
                int codePoint = text.codePointAt(i);
                int size = codePoint < 0x80 ? 1 : codePoint < 0x800 ? 2 : codePoint < 0x10000 ? 3 : 4;
                if (bytes + size > maxBytes) {
                    break;
                }
                bytes += size;
                i += Character.charCount(codePoint);
            }
            return text.substring(0, i);
        }
    }

}
