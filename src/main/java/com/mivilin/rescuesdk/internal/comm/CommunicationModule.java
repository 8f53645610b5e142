/*
 * Guice module wiring the communication layer: binds interfaces to their implementations, builds
 * assisted-injection factories for sender, receiver and virtual channel objects, and supplies the
 * default list of channel items.
 */
package com.mivilin.rescuesdk.internal.comm;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.Multibinder;
import com.mivilin.rescuesdk.internal.comm.socket.SocketHandler;
import com.mivilin.rescuesdk.internal.session.ws.Heartbeat;
import com.mivilin.rescuesdk.internal.session.ws.HeartbeatImpl;

import java.util.ArrayList;
import java.util.List;

public class CommunicationModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(AggregatingTrafficCounter.class);
        bind(BufferReader.class).to(BufferReaderImpl.class);
        bind(ConnectionFactory.class).to(ConnectionFactoryImpl.class);
        // The qualifier lets injection sites ask for the control channel item specifically, apart
        // from other VChannelItem bindings.
        bind(VChannelItem.class).annotatedWith(ControlChannelItem.ControlChannel.class).to(ControlChannelItem.class);
        bind(Waiter.class).to(WaiterImpl.class);
        bind(Heartbeat.class).to(HeartbeatImpl.class);
        install(new FactoryModuleBuilder().build(SenderTask.Factory.class));
        install(new FactoryModuleBuilder().build(ReceiverTask.Factory.class));
        install(new FactoryModuleBuilder().build(VChannel.Factory.class));
        // Declares the SocketHandler set even with no contributions, so an injected set of
        // handlers resolves to an empty set rather than failing.
        Multibinder.newSetBinder(binder(), SocketHandler.class);
    }

    @Provides
    protected List<VChannelItem> provideDefaultVchannelItems() {
        List<VChannelItem> defaultVChannelItems = new ArrayList<>();
        defaultVChannelItems.add(new ControlChannelItem());
        return defaultVChannelItems;
    }
}
