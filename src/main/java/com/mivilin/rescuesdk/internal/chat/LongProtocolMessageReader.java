/*
 * Accumulates one length-prefixed body: the header supplies the expected byte count and the first
 * data, feed adds later chunks, and once the count is reached the header text plus body is
 * re-parsed and sent to the listener. Bytes past the count are kept for the caller.
 */
package com.mivilin.rescuesdk.internal.chat;

import com.mivilin.rescuesdk.internal.chat.messages.ProtocolMessage;
import com.mivilin.rescuesdk.internal.chat.messages.ProtocolMessageHeader;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import org.slf4j.Logger;

import java.util.Arrays;

/**
 * This class parses and merges multi-segmented protocol message contents.
 * <p>
 * If a protocol message occupies more than one chunk of data, the chunks
 * will be bound together into one larger message.
 */
public class LongProtocolMessageReader<V extends ProtocolMessage> implements MessageAdapter<ProtocolMessageHeader<V>> {
    private final Logger logger = InternalLoggerFactory.getLogger(getClass());
    /**
     * Set by handleMessage, which must run before feed.
     */
    private ProtocolMessageHeader<V> raw;
    private String readedMessage = "";
    private String remainingMessage = "";
    private byte[] readedBytes = new byte[0];
    private byte[] remainingBytes = new byte[0];
    protected int parsedMessageLength;
    ProtocolMessageParser<V> parser;

    private final FullMessageListener<V> listener;

    LongProtocolMessageReader(FullMessageListener<V> listener) {
        this.listener = listener;
    }

    /**
     * Never negative, since feed appends at most the bytes still missing.
     */
    public int getMessageLengthLeftToRead() {
        int readedMessageLength = readedBytes.length;
        return this.parsedMessageLength - readedMessageLength;
    }

    public byte[] getRemainingMessage() {
        return remainingBytes;
    }

    @Override
    public void handleMessage(ProtocolMessageHeader<V> raw) {
        this.raw = raw;
        this.parser = raw.getMessageParser();
        this.parsedMessageLength = this.raw.getParsedLength();
        this.feed(this.raw.getDataChunk().getBytes());
    }

    /**
     * Example: 10 expected and a 4-byte chunk leaves 6; a 9-byte chunk then takes 6 and keeps 3 as
     * remaining. With none missing, including a header length of 0, any call completes at once and
     * fires the listener again.
     */
    public void feed(byte[] chunk) {
        int chunkLength = chunk.length;
        int messageLengthLeftToRead = this.getMessageLengthLeftToRead();

        if (chunkLength < messageLengthLeftToRead) {
            this.readedBytes = append(this.readedBytes, chunk, chunkLength);
        } else {
            this.readedBytes = append(this.readedBytes, chunk, messageLengthLeftToRead);
            this.readedMessage = new String(this.readedBytes);
            this.remainingBytes = Arrays.copyOfRange(chunk, messageLengthLeftToRead, chunkLength);
            this.remainingMessage = new String(this.remainingBytes);
            // The command chunk goes back in front so the header's parser sees the full message
            // text.
            this.onFullMessageArrived(this.raw.getCommandChunk() + this.readedMessage);
        }
    }

    protected void onFullMessageArrived(String fullMessage) {
        // A rejected body is logged and dropped; the listener is not told.
        V msg = parser.parse(fullMessage);
        if (msg != null) {
            listener.onFullMessageArrived(msg);
        } else {
            logger.warn("Unable to parse chat message: {}", fullMessage);
        }
    }

    private static byte[] append(byte[] head, byte[] chunk, int length) {
        byte[] result = Arrays.copyOf(head, head.length + length);
        System.arraycopy(chunk, 0, result, head.length, length);
        return result;
    }

    public boolean isMessageFullyReaded() {
        return getMessageLengthLeftToRead() == 0;
    }

    public interface FullMessageListener<U> {
        void onFullMessageArrived(U fullMessage);
    }
}
