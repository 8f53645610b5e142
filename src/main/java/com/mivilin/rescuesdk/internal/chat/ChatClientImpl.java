package com.mivilin.rescuesdk.internal.chat;

import com.mivilin.rescuesdk.api.chat.ChatClient;
import com.mivilin.rescuesdk.api.chat.event.ChatDisconnectedEvent;
import com.mivilin.rescuesdk.api.chat.event.LocalChatMessageEvent;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.internal.chat.messages.ChatProtocolMessage;
import com.mivilin.rescuesdk.internal.chat.messages.TypingMessage;
import com.mivilin.rescuesdk.internal.util.log.ExternalLoggerFactory;
import com.mivilin.rescuesdk.internal.util.log.LogFormatter;
import com.mivilin.rescuesdk.internal.util.system.SystemClockWrapper;

import org.slf4j.Logger;

/**
 * ChatClient over a ChatConnection. It starts in the connected state and switches for good to
 * disconnected once onChatDisconnected receives a ChatDisconnectedEvent; after that, both send
 * methods throw IllegalStateException. sendMessage skips the empty string and echoes each sent
 * text on the dispatcher as a LocalChatMessageEvent. sendTyping is rate-limited using the uptime
 * clock.
 */
public final class ChatClientImpl implements ChatClient {

    /**
     * Minimum gap in milliseconds between two typing notifications.
     */
    public static final int CHAT_TYPING_FREQ = 2000;
    private final Logger externalLogger = ExternalLoggerFactory.getLogger(getClass());
    private final ChatConnection chatConnection;
    private final EventDispatcher dispatcher;
    private final SystemClockWrapper systemClockWrapper;
    private boolean isConnected;
    /**
     * Starts at 0, so the first sendTyping sends once uptime is at least 2000 ms.
     */
    private long lastTypingSent;

    public ChatClientImpl(final ChatConnection connection,
            final EventDispatcher dispatcher,
            final SystemClockWrapper systemClockWrapper) {
        this.chatConnection = connection;
        this.dispatcher = dispatcher;
        this.systemClockWrapper = systemClockWrapper;
        isConnected = true;
    }

    @Override
    public void sendMessage(final String message) {
        externalLogger.debug(LogFormatter.getMethodInvokedLogMessage(this,
                String.format("ChatClient.sendMessage(message = %s)", message)));

        throwIfNotConnected();

        // Only the exact empty string is skipped; whitespace-only text is still sent and echoed.
        if (!"".equals(message)) {
            chatConnection.send(new ChatProtocolMessage(message));
            // The local echo follows the send, so listeners see the text only after it has been
            // passed to the connection.
            dispatcher.dispatch(new LocalChatMessageEvent(message));
        }
    }

    @Override
    public void sendTyping() {
        externalLogger.debug(LogFormatter.getMethodInvokedLogMessage(this, "ChatClient.sendTyping()"));

        throwIfNotConnected();

        final long now = systemClockWrapper.uptimeMillis();
        // Example: last sent at 10000 ms; a call at 11500 ms gives 1500 < 2000 and is ignored,
        // while a call at 12000 ms sends and sets lastTypingSent to 12000.
        if (now - lastTypingSent >= CHAT_TYPING_FREQ) {
            lastTypingSent = now;
            chatConnection.send(new TypingMessage());
        }
    }

    private void throwIfNotConnected() {
        if (!isConnected) {
            throw new IllegalStateException(
                    "This ChatClient instance is not in a state to perform this operation");
        }
    }

    @Subscribe
    public void onChatDisconnected(final ChatDisconnectedEvent event) {
        // There is no way back: this instance never resets isConnected to true.
        isConnected = false;
    }

}
