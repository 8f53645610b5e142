/*
 * Handles each parsed ChatActionRequestMessage by choosing one of two paths and running it on the
 * injected executor. If the message type has a registered ChatActionDataService, a ChatActionTask
 * runs with a ProtocolMessageWriter on the channel item. Otherwise a legacy action from
 * ChatActionLegacyFactory runs. The channel item is supplied per instance through the assisted
 * Factory, and the other dependencies by injection.
 */
package com.mivilin.rescuesdk.internal.deviceinfo;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mivilin.rescuesdk.internal.chat.MessageAdapter;
import com.mivilin.rescuesdk.internal.chat.ProtocolMessageWriter;
import com.mivilin.rescuesdk.internal.comm.VChannelItem;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;

public class ChatActionMessageDispatcher implements MessageAdapter<ChatActionRequestMessage> {

    private final Logger logger = InternalLoggerFactory.getLogger(getClass());

    private final VChannelItem channelItem;
    private final ChatActionLegacyFactory chatActionLegacyFactory;
    private final ExecutorService executor;
    private final Map<String, ChatActionDataService> services;
    private final ChatActionTask.Factory taskFactory;

    @Inject
    public ChatActionMessageDispatcher(
        ChatActionLegacyFactory chatActionLegacyFactory,
        ExecutorService executor,
        Map<String, ChatActionDataService> services,
        ChatActionTask.Factory taskFactory,
        @Assisted VChannelItem channelItem) {
        this.chatActionLegacyFactory = chatActionLegacyFactory;
        this.executor = executor;
        this.services = services;
        this.taskFactory = taskFactory;
        this.channelItem = channelItem;
    }

    @Override
    public void handleMessage(ChatActionRequestMessage message) {
        logger.debug("Chat action request received: "+message.toString());

        // Only whether the type key is present decides the path. Each message gets a new
        // ProtocolMessageWriter.
        if (services.containsKey(message.getType())) {
            executor.execute(taskFactory.create(message, new ProtocolMessageWriter(channelItem)));
        } else {
            // The legacy action is created on the calling thread, and only doAction runs on the
            // executor.
            final ChatActionLegacy actionLegacy = chatActionLegacyFactory.create(channelItem, message);
            executor.execute(actionLegacy::doAction);
        }
    }

    /**
     * Assisted-injection factory: callers supply only the channel item, and the other constructor
     * arguments come from the injector.
     */
    public interface Factory {
        ChatActionMessageDispatcher create(@Assisted VChannelItem channelItem);
    }

}
