/*
 * Turns a byte stream into protocol messages and routes each to the adapter registered for its
 * exact class. Bytes are decoded with the default charset into a text buffer; whenever a newline
 * is buffered, parsers are tried in order and the matched message is cut from the front and
 * handled. While a reader installed by a header adapter is pending, raw bytes go to it first and
 * only bytes past its body reach text parsing. setParsers and setAdapters must run before
 * onReceive, since the defaults handle nothing.
 */
package com.mivilin.rescuesdk.internal.chat;

import com.annimon.stream.Stream;
import com.mivilin.rescuesdk.internal.chat.messages.LongProtocolMessage;
import com.mivilin.rescuesdk.internal.chat.messages.ProtocolMessage;
import com.mivilin.rescuesdk.internal.chat.messages.ProtocolMessageHeader;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class MessageProcessor {
    private Logger logger = InternalLoggerFactory.getLogger(getClass());

    /**
     * At most one long message is in progress; null sends all input to text parsing.
     */
    private LongProtocolMessageReader<? extends ProtocolMessage> currentReader;
    private List<ProtocolMessageParser<? extends ProtocolMessage>> parsers = new ArrayList<>();
    /**
     * Keyed by exact runtime class; superclasses and interfaces are not searched.
     */
    private LinkedHashMap<Class<? extends ProtocolMessage>, MessageAdapter<? extends ProtocolMessage>> adapters
            = new LinkedHashMap<>();

    /**
     * Unconsumed decoded text; after each receive it holds no newline.
     */
    private String fullMessage = "";
    private byte[] partialCharacter = new byte[0];

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public void setParsers(List<ProtocolMessageParser<? extends ProtocolMessage>> parsers) {
        this.parsers = parsers;
    }

    /**
     * Replaces any earlier map; header entries are added after the copy, so they override a header
     * key the caller supplied.
     */
    public void setAdapters(Map<Class<? extends ProtocolMessage>, MessageAdapter<? extends ProtocolMessage>> adapters) {
        this.adapters = new LinkedHashMap<>();
        this.adapters.putAll(adapters);

        createLongProtocolMessageParsers(adapters);
    }

    // Registers a reader-spawning adapter for every header class nested in a long protocol message class
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void createLongProtocolMessageParsers(Map<Class<? extends ProtocolMessage>, MessageAdapter<? extends ProtocolMessage>> extraAdapters) {
        Map longProtocolMessageHeaderAdapters = new HashMap<>();

        // Only classes declared directly in a LongProtocolMessage key are seen; inherited nested
        // classes and keys that are not LongProtocolMessage are skipped.
        Stream.of(extraAdapters)
                .map(Map.Entry::getKey)
                .filter(LongProtocolMessage.class::isAssignableFrom)
                .map(Class::getDeclaredClasses)
                .flatMap(Stream::of)
                .filter(ProtocolMessageHeader.class::isAssignableFrom)
                .forEach(x -> longProtocolMessageHeaderAdapters.put(x, new LongProtocolMessageReaderInstantiator<>()));

        adapters.putAll(longProtocolMessageHeaderAdapters);
    }

    /**
     * Order matters: a split character is completed first, then a pending long message takes its
     * bytes, then the rest is parsed as text in the same call.
     */
    public void onReceive(byte[] data) {
        byte[] message = data;
        if (partialCharacter.length > 0) {
            message = join(partialCharacter, data);
        }
        if (currentReader != null) {
            message = processPendingMessage(message);
        }

        processNewMessage(message);
    }

    /**
     * If the reader finished earlier, its leftover goes before data. Otherwise data is fed; on
     * completion only the leftover tail is returned, else an empty array. Example: 6 bytes missing
     * and 9 received returns the last 3.
     */
    private byte[] processPendingMessage(byte[] data) {
        byte[] remaining = null;
        if (currentReader.isMessageFullyReaded()) {
            remaining = obtainRemainingMessageAndUnregisterReader();
            if (remaining != null && remaining.length > 0) {
                return join(remaining, data);
            }
            return data;
        } else {
            currentReader.feed(data);
            if (currentReader.isMessageFullyReaded()) {
                remaining = obtainRemainingMessageAndUnregisterReader();
            }
        }

        return remaining != null ? remaining : new byte[0];
    }

    private static byte[] join(byte[] head, byte[] tail) {
        byte[] joined = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, joined, head.length, tail.length);
        return joined;
    }

    private void processNewMessage(byte[] dataChunk) {
        // A character split at the end of the chunk is kept and completed by the next receive.
        ByteBuffer bytes = ByteBuffer.wrap(dataChunk);
        // Decoding with endOfInput false leaves an incomplete trailing sequence unread and
        // bytes.position() marks where it stopped; malformed input becomes replacement characters
        // instead of throwing.
        CharBuffer chars = CharBuffer.allocate(dataChunk.length);
        Charset.defaultCharset().newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE).decode(bytes, chars, false);
        partialCharacter = Arrays.copyOfRange(dataChunk, bytes.position(), dataChunk.length);
        chars.flip();
        String temp = chars.toString();
        // Checking only the new text suffices, as the buffered text holds no newline from earlier
        // calls.
        boolean containsCommand = isContainsCommand(temp);

        fullMessage += temp;

        if (containsCommand) {
            do {
                fullMessage = processSingleMessage(fullMessage);
            }
            while (fullMessage.length() > 0 && isContainsCommand(fullMessage));
        }
    }

    private boolean isContainsCommand(String chunk) {
        return chunk.indexOf('\n') != -1;
    }

    private String processSingleMessage(String chunk) {
        boolean handled = false;
        String remaining = "";

        // A parse with no adapter still sets remaining, so the last successful parse decides what
        // is cut. If no parser accepts, the whole buffer is dropped after the warning. Example: a
        // 7-character message followed by 3 characters returns those 3.
        for (ProtocolMessageParser<? extends ProtocolMessage> parser : parsers) {
            ProtocolMessage protocolMessage = parser.parse(chunk);
            if (protocolMessage == null) {
                continue;
            }

            String protocolMessageString = protocolMessage.asProtocolMessage();
            // The parsed message's serialized length is how far the buffer advances, so it must
            // equal the matched prefix.
            if (chunk.length() >= protocolMessageString.length()) {
                remaining = chunk.substring(protocolMessageString.length());
            }

            if (invokeMessageAdapter(protocolMessage)) {
                handled = true;
                break;
            }
        }

        if (!handled) {
            logger.warn("Unhandled chat message: {}", fullMessage);
        }

        return remaining;
    }

    private byte[] obtainRemainingMessageAndUnregisterReader() {
        byte[] remainingMessageInCurrentReader = currentReader.getRemainingMessage();
        unregisterReader();
        return remainingMessageInCurrentReader;
    }

    private void unregisterReader() {
        currentReader = null;
    }

    @SuppressWarnings("unchecked")
    private boolean invokeMessageAdapter(ProtocolMessage protocolMessage) {
        Class<? extends ProtocolMessage> messageClass = protocolMessage.getClass();
        MessageAdapter adapter = adapters.get(messageClass);
        if (adapter != null) {
            adapter.handleMessage(protocolMessage);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each header starts a new reader whose complete message goes back through
     * invokeMessageAdapter; registering it replaces any pending reader.
     */
    private class LongProtocolMessageReaderInstantiator<U extends ProtocolMessage> implements MessageAdapter<ProtocolMessageHeader<U>> {
        @Override
        public void handleMessage(ProtocolMessageHeader<U> header) {
            LongProtocolMessageReader<U> messageReader =
                    new LongProtocolMessageReader<>(message -> invokeMessageAdapter(message));

            registerReader(messageReader);

            // If the header's own data completes the body, the reader stays registered until the
            // next onReceive collects its leftover.
            messageReader.handleMessage(header);
        }

        private void registerReader(LongProtocolMessageReader<? extends ProtocolMessage> messageReader) {
            currentReader = messageReader;
        }
    }

}
