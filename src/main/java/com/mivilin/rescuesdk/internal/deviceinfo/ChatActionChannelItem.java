/*
 * Channel item with id 0x03 that passes received bytes to a MessageProcessor. The processor is set
 * up to parse ChatActionRequestMessage. Parsed messages are routed to a
 * ChatActionMessageDispatcher built for this channel item.
 */
package com.mivilin.rescuesdk.internal.deviceinfo;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.chat.MessageProcessor;
import com.mivilin.rescuesdk.internal.comm.VChannelItemImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatActionChannelItem extends VChannelItemImpl {
    private static final int CHANNEL_ITEM_ID = 0x03;

    private final MessageProcessor processor;
    private final ChatActionMessageDispatcher.Factory factory;

    @Inject
    public ChatActionChannelItem(MessageProcessor processor, ChatActionMessageDispatcher.Factory factory) {
        super(true, CHANNEL_ITEM_ID);
        this.processor = processor;
        this.factory = factory;
        // This runs in the constructor, so the processor's parsers and adapters are set before
        // onReceive can forward data. The factory receives this so the dispatcher writes back on
        // this channel item.
        setUpParser(processor);
    }

    private void setUpParser(MessageProcessor processor) {
        ArrayList parsers = new ArrayList<>();
        Map adapters = new HashMap<>();
        parsers.add(new ChatActionRequestMessage.Parser());
        adapters.put(ChatActionRequestMessage.class, factory.create(this));
        processor.setAdapters(adapters);
        processor.setParsers(parsers);
    }

    @Override
    public void onReceive(byte[] data) {
        processor.onReceive(data);
    }
}
