package com.mivilin.rescuesdk.internal.ext;

import com.google.inject.AbstractModule;
import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;
import com.mivilin.rescuesdk.api.eventbus.Producer;
import com.mivilin.rescuesdk.api.streaming.event.StreamingFreezeStateEvent;
import com.mivilin.rescuesdk.api.streaming.event.StreamingPauseStateEvent;
import com.mivilin.rescuesdk.api.streaming.event.StreamingStateEvent;
import com.mivilin.rescuesdk.internal.comm.socket.SocketHandler;
import com.mivilin.rescuesdk.internal.session.AdditionalConnectedProducers;
import com.mivilin.rescuesdk.internal.streaming.PauseStateHolder;
import com.mivilin.rescuesdk.internal.streaming.RemoteControlClientFactory;
import com.mivilin.rescuesdk.internal.streaming.RemoteControlClientFactoryImpl;
import com.mivilin.rescuesdk.internal.streaming.comm.OptionHandler;
import com.mivilin.rescuesdk.internal.streaming.comm.OptionHandlerImpl;
import com.mivilin.rescuesdk.internal.streaming.comm.RemoteControlChannelItem;
import com.mivilin.rescuesdk.internal.streaming.comm.RemoteControlSocketHandler;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.AckPacket;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.ControlEventPacket;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.MousePacket;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.PacketParser;

/**
 * Streaming bindings shared by screen streaming: packet parsers, remote control channel, socket
 * handler, event producers and option handling.
 */
public class StreamingModule extends AbstractModule {

    @Override
    protected void configure() {
        install(new DefaultPacketHandlerModule());
        // Guice assisted inject builds the RemoteControlChannelItem.Factory implementation.
        install(new FactoryModuleBuilder().build(RemoteControlChannelItem.Factory.class));
        bind(RemoteControlClientFactory.class).to(RemoteControlClientFactoryImpl.class);

        // Untargetted binding, so the class is checked when the injector is created rather than on
        // first use.
        bind(PauseStateHolder.class);

        // Adds to the unqualified SocketHandler set that other modules can also contribute to.
        Multibinder.newSetBinder(binder(), SocketHandler.class)
                .addBinding()
                .to(RemoteControlSocketHandler.class);

        // These producers go into the @AdditionalConnectedProducers set, separate from unqualified
        // Producer sets.
        final Multibinder<Producer> additionalProducers = Multibinder.newSetBinder(binder(), Producer.class,
                AdditionalConnectedProducers.class);
        additionalProducers.addBinding().toInstance(Producer.forClass(StreamingPauseStateEvent.class));
        additionalProducers.addBinding().toInstance(Producer.forClass(StreamingFreezeStateEvent.class));
        additionalProducers.addBinding().toInstance(Producer.forClass(StreamingStateEvent.class));

        bind(OptionHandler.class).to(OptionHandlerImpl.class);
    }

    /**
     * Shares the Integer-keyed parser map with ScreenStreamingModule's 301. Reusing an id fails
     * because of the duplicate key.
     */
    private static class DefaultPacketHandlerModule implements Module {
        @Override
        public void configure(final Binder binder) {
            final MapBinder<Integer, PacketParser> packetBinder = MapBinder.newMapBinder(binder, Integer.class, PacketParser.class);
            packetBinder.addBinding(305).to(ControlEventPacket.Parser.class);
            packetBinder.addBinding(302).to(MousePacket.Parser.class);
            packetBinder.addBinding(201).to(AckPacket.Parser.class);
        }
    }

}
