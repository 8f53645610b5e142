/*
 * Channel item 2, which carries chat protocol messages. At construction it merges two adapter maps
 * and hands them to the MessageProcessor together with the parsers: first the sending adapters
 * built for this connection, then the injected adapters. Every byte received goes straight to that
 * processor. When the channel starts, it sends a fixed opening sequence and then announces the
 * connection on the event bus. Outgoing ProtocolMessages are converted with asProtocolMessage
 * before the inherited send.
 */
package com.mivilin.rescuesdk.internal.chat;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.chat.event.ChatChannelConnectedEvent;
import com.mivilin.rescuesdk.internal.chat.messages.AndroidAppDefaultOptions;
import com.mivilin.rescuesdk.internal.chat.messages.AppletParameterMessage;
import com.mivilin.rescuesdk.internal.chat.messages.IsAdminMessage;
import com.mivilin.rescuesdk.internal.chat.messages.LoginAsAdminReply;
import com.mivilin.rescuesdk.internal.chat.messages.OsVersionMessage;
import com.mivilin.rescuesdk.internal.chat.messages.PermissionStateMessage;
import com.mivilin.rescuesdk.internal.chat.messages.ProtocolMessage;
import com.mivilin.rescuesdk.internal.comm.VChannel;
import com.mivilin.rescuesdk.internal.comm.VChannelItemImpl;
import com.mivilin.rescuesdk.internal.session.FeatureMapWithDisabledUnsupportedFeatures;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class ChatChannelItem extends VChannelItemImpl implements ChatConnection {

    public static final int CHANNEL_ITEM_ID = 2;
    private final Logger logger = InternalLoggerFactory.getLogger(getClass());
    private final EventDispatcher bus;
    private final Provider<OsVersionMessage> osVersionMessageProvider;
    /**
     * A provider, so the feature map is read when the channel starts rather than when this item is
     * built.
     */
    private final Provider<Map<String, String>> featureMap;
    private final MessageProcessor messageProcessor;
    private final Map<Class<? extends ProtocolMessage>, MessageAdapter<? extends ProtocolMessage>> adapters;
    private final List<ProtocolMessageParser<? extends ProtocolMessage>> parsers;
    private final SendingProtocolMessageAdapterFactory sendingMessageAdapterFactory;

    @Inject
    public ChatChannelItem(final EventDispatcher bus,
            final Provider<OsVersionMessage> osVersionMessageProvider,
            @FeatureMapWithDisabledUnsupportedFeatures final Provider<Map<String, String>> featureMap,
            final MessageProcessor messageProcessor,
            final Map<Class<? extends ProtocolMessage>, MessageAdapter<? extends ProtocolMessage>> adapters,
            final List<ProtocolMessageParser<? extends ProtocolMessage>> parsers,
            final SendingProtocolMessageAdapterFactory sendingMessageAdapterFactory) {

        super(false, CHANNEL_ITEM_ID);
        this.bus = bus;
        this.osVersionMessageProvider = osVersionMessageProvider;
        this.featureMap = featureMap;
        this.messageProcessor = messageProcessor;
        this.adapters = adapters;
        this.parsers = parsers;
        this.sendingMessageAdapterFactory = sendingMessageAdapterFactory;

        // Runs in the constructor, so the processor has its adapters and parsers before any
        // onReceive can reach it.
        setUpProcessor();
    }

    private void setUpProcessor() {
        Map<Class<? extends ProtocolMessage>, MessageAdapter<? extends ProtocolMessage>> allAdapters = new HashMap<>();
        allAdapters.putAll(sendingMessageAdapterFactory.create(this));
        // Injected adapters are added second, so for a message class present in both maps the
        // injected adapter replaces the sending one.
        allAdapters.putAll(adapters);

        messageProcessor.setAdapters(allAdapters);
        messageProcessor.setParsers(parsers);
    }

    @Override
    public void onChannelStarted(final VChannel owner) {
        // The base class is notified first; the messages below are sent only after that.
        super.onChannelStarted(owner);
        // Order of the opening sequence: permission state, applet parameters, OS version, default
        // options, then the two admin messages.
        sendPermissionsState();
        send(new AppletParameterMessage(featureMap.get()));
        sendInitMessages();
        // Dispatched last, so subscribers learn of the connection only after every opening message
        // has been passed to send.
        bus.dispatch(new ChatChannelConnectedEvent(this));
    }

    private void sendPermissionsState() {
        send(new PermissionStateMessage());
    }

    private void sendInitMessages() {
        send(osVersionMessageProvider.get());
        send(new AndroidAppDefaultOptions());
        send(new IsAdminMessage());
        send(new LoginAsAdminReply());
    }

    @Override
    public void onReceive(final byte[] data) {
        // No parsing here; splitting and decoding the bytes is left entirely to the
        // MessageProcessor.
        messageProcessor.onReceive(data);
    }

    @Override
    public void send(final ProtocolMessage message) {
        this.send(message.asProtocolMessage());
    }

}
