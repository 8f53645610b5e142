/*
 * Guice wiring for the chat layer: typed MessageAdapter bindings, ChatChannelItem added to the
 * VChannelItem set marked with ChatChannels, and the factory for sending adapters. The two
 * provider methods build the ordered parser list and the class-to-adapter map that a
 * MessageProcessor receives through its setters. No binding or provider here is scoped, so each
 * injection gets a fresh list, a fresh map and fresh event objects.
 */
package com.mivilin.rescuesdk.internal.chat;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.session.Session;
import com.mivilin.rescuesdk.api.session.event.SessionClosedByTechEvent;
import com.mivilin.rescuesdk.api.session.event.SessionHoldEvent;
import com.mivilin.rescuesdk.api.session.event.SessionTransferEvent;
import com.mivilin.rescuesdk.api.session.event.TechConsoleClosedEvent;
import com.mivilin.rescuesdk.internal.chat.event.ChatReqLogFileEvent;
import com.mivilin.rescuesdk.internal.chat.messages.ChatProtocolMessage;
import com.mivilin.rescuesdk.internal.chat.messages.HoldMessage;
import com.mivilin.rescuesdk.internal.chat.messages.LegacyTypingMessage;
import com.mivilin.rescuesdk.internal.chat.messages.ManualChatMessage;
import com.mivilin.rescuesdk.internal.chat.messages.NickMessage;
import com.mivilin.rescuesdk.internal.chat.messages.OptionsMessage;
import com.mivilin.rescuesdk.internal.chat.messages.ProtocolMessage;
import com.mivilin.rescuesdk.internal.chat.messages.QuitMessage;
import com.mivilin.rescuesdk.internal.chat.messages.ReqLogFileMessage;
import com.mivilin.rescuesdk.internal.chat.messages.ReqOneTimePermMessage;
import com.mivilin.rescuesdk.internal.chat.messages.SessionParameterMessage;
import com.mivilin.rescuesdk.internal.chat.messages.TechCloseMessage;
import com.mivilin.rescuesdk.internal.chat.messages.TransferMessage;
import com.mivilin.rescuesdk.internal.chat.messages.TypingMessage;
import com.mivilin.rescuesdk.internal.chat.messages.UrlMessage;
import com.mivilin.rescuesdk.internal.comm.VChannelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatModule extends AbstractModule {
    @Override
    protected void configure() {
        // Keys are wildcard TypeLiterals, so only an injection point of exactly this wildcard type
        // receives the implementation; the plain parameterised type is a different key.
        bind(new TypeLiteral<MessageAdapter<? extends TypingMessage>>() {
        }).to(TypingMessageAdapter.class);
        bind(new TypeLiteral<MessageAdapter<? extends ChatProtocolMessage>>() {
        }).to(ChatProtocolMessageAdapter.class);
        bind(new TypeLiteral<MessageAdapter<? extends UrlMessage>>() {
        }).to(UrlMessageAdapter.class);
        bind(new TypeLiteral<MessageAdapter<? extends SessionParameterMessage>>() {
        }).to(SessionParameterMessageAdapter.class);
        // Other modules may contribute further items to the same annotated set.
        Multibinder<VChannelItem> vChannelItemMultibinder = Multibinder.newSetBinder(binder(), VChannelItem.class, ChatChannels.class);
        vChannelItemMultibinder.addBinding().to(ChatChannelItem.class);
        // No scope is given here, so each injection gets a new processor with its own buffers and
        // reader state.
        bind(MessageProcessor.class);
        bind(SendingProtocolMessageAdapterFactory.class).to(SendingProtocolMessageAdapterFactoryImpl.class);
    }

    @Provides
    public List<ProtocolMessageParser<? extends ProtocolMessage>> provideProtocolMessageParsers() {
        // Order matters: MessageProcessor offers the whole buffered text to each parser in turn
        // and takes the first result whose class has an adapter, so an earlier parser wins over a
        // later one that also matches. Header parsers lead somewhere only through the reader
        // entries MessageProcessor adds for headers nested in LongProtocolMessage keys.
        List<ProtocolMessageParser<? extends ProtocolMessage>> result = new ArrayList<>();
        result.add(new TransferMessage.Parser());
        result.add(new QuitMessage.Parser());
        result.add(new ReqOneTimePermMessage.Parser());
        result.add(new TypingMessage.Parser());
        result.add(new LegacyTypingMessage.Parser());
        result.add(new HoldMessage.Parser());
        result.add(new TechCloseMessage.Parser());
        result.add(new ReqLogFileMessage.Parser());
        result.add(new OptionsMessage.Parser());
        result.add(new NickMessage.Parser());
        result.add(new ChatProtocolMessage.Header.Parser());
        result.add(new UrlMessage.Header.Parser());
        result.add(new SessionParameterMessage.Header.Parser());
        result.add(new ManualChatMessage.Parser());
        return result;
    }

    @Provides
    public Map<Class<? extends ProtocolMessage>, MessageAdapter<? extends ProtocolMessage>> provideProtocolMessageAdapters(
            Session session,
            EventDispatcher bus,
            MessageAdapter<? extends TypingMessage> typingAdapter,
            MessageAdapter<? extends ChatProtocolMessage> chatProtocolMessageAdapter,
            MessageAdapter<? extends UrlMessage> urlMessageAdapter
    ) {
        // Keys must be the exact classes the parsers return, because lookup uses getClass().
        // OptionsMessage, ReqOneTimePermMessage, ManualChatMessage and SessionParameterMessage
        // have parsers but no entry here, so with this map alone their parses are not handled and
        // the next parser is tried.
        Map<Class<? extends ProtocolMessage>, MessageAdapter<? extends ProtocolMessage>> result = new HashMap<>();
        // Each event object is made once per map and dispatched unchanged for every matching
        // message, whatever that message contains.
        result.put(TransferMessage.class, new EventSenderMessageAdapter(new SessionTransferEvent(session), bus));
        result.put(QuitMessage.class, new EventSenderMessageAdapter(new SessionClosedByTechEvent(session), bus));
        result.put(TypingMessage.class, typingAdapter);
        // A no-op adapter still counts as handled, so later parsers are not tried and the legacy
        // typing text is consumed silently.
        result.put(LegacyTypingMessage.class, new NoOpMessageAdapter());
        result.put(HoldMessage.class, new EventSenderMessageAdapter(new SessionHoldEvent(session), bus));
        result.put(TechCloseMessage.class, new EventSenderMessageAdapter(new TechConsoleClosedEvent(session), bus));
        result.put(ReqLogFileMessage.class, new EventSenderMessageAdapter(new ChatReqLogFileEvent(), bus));
        result.put(NickMessage.class, new NickMessageAdapter(bus));
        result.put(ChatProtocolMessage.class, chatProtocolMessageAdapter);
        result.put(UrlMessage.class, urlMessageAdapter);
        return result;
    }
}
