/*
 * Guice module that wires the websocket session stack. It binds the mediator, connector,
 * serializers and reconnect parts to their implementations and builds assisted-inject factories
 * for ackers, socket adapters and channels. It also adds a request enricher that flags websocket
 * support.
 */
package com.mivilin.rescuesdk.internal.session.ws;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.Multibinder;
import com.mivilin.rescuesdk.internal.comm.common.ReconnectScheduler;
import com.mivilin.rescuesdk.internal.comm.common.ReconnectSchedulerFactory;
import com.mivilin.rescuesdk.internal.comm.common.Reconnector;
import com.mivilin.rescuesdk.internal.comm.common.ReconnectorImpl;
import com.mivilin.rescuesdk.internal.session.init.RequestContent;
import com.mivilin.rescuesdk.internal.session.init.RequestContentEnricher;
import com.mivilin.rescuesdk.internal.session.ws.adapter.OkHttpWebSocketAdapter;
import com.mivilin.rescuesdk.internal.session.ws.adapter.TrafficCounterWebSocketAdapter;
import com.mivilin.rescuesdk.internal.session.ws.adapter.TrafficCounterWebSocketAdapterFactory;
import com.mivilin.rescuesdk.internal.session.ws.adapter.WebSocketAdapter;
import com.mivilin.rescuesdk.internal.session.ws.flatbuffer.Deserializer;
import com.mivilin.rescuesdk.internal.session.ws.flatbuffer.DeserializerImpl;
import com.mivilin.rescuesdk.internal.session.ws.flatbuffer.Serializer;
import com.mivilin.rescuesdk.internal.session.ws.flatbuffer.SerializerImpl;
import com.mivilin.rescuesdk.internal.util.NoOp;

public class WebsocketModule extends AbstractModule {

    @Override
    protected void configure() {

        // Adds to the multibound set, so this enricher runs alongside any other bound
        // RequestContentEnricher.
        Multibinder.newSetBinder(binder(), RequestContentEnricher.class)
                .addBinding().toInstance(new WebsocketRequestContentEnricher());

        // The provider runs for each injection and returns a NoOp.forClass result, which
        // SessionMediatorImpl receives as its media module.
        bind(WebsocketMediaModule.class).toProvider((Provider<WebsocketMediaModule>) () -> NoOp.forClass(WebsocketMediaModule.class));

        bind(SessionMediator.class).to(SessionMediatorImpl.class);

        bind(WebsocketConnector.class).to(WebsocketConnectorImpl.class);

        bind(Serializer.class).to(SerializerImpl.class);
        bind(Deserializer.class).to(DeserializerImpl.class);
        bind(MessageFactory.class).to(MessageFactoryImpl.class);
        // Protocol errors reported to the Interruptor only print a line to standard output.
        bind(Interruptor.class).toInstance(() -> System.out.println("WEBSOCKET PROTOCOL ERROR!"));

        bind(Reconnector.class).to(ReconnectorImpl.class);
        bind(ReconnectScheduler.Factory.class).to(ReconnectSchedulerFactory.class);
        // Assisted inject generates Acker.Factory, whose methods return AckerImpl instances built
        // with the factory arguments.
        install(new FactoryModuleBuilder()
                .implement(Acker.class, AckerImpl.class)
                .build(Acker.Factory.class));

        // WebsocketConnectorImpl does not call this factory directly; it calls the
        // TrafficCounterWebSocketAdapter.Factory bound next.
        install(new FactoryModuleBuilder()
                .implement(WebSocketAdapter.class, OkHttpWebSocketAdapter.class)
                .build(WebSocketAdapter.Factory.class));
        bind(TrafficCounterWebSocketAdapter.Factory.class).to(TrafficCounterWebSocketAdapterFactory.class);

        // WebsocketConnectorImpl calls Comm2.Factory once per listener when a socket opens,
        // getting a Comm2Impl around the adapter.
        install(new FactoryModuleBuilder()
                .implement(Comm2.class, Comm2Impl.class)
                .build(Comm2.Factory.class));
    }

    private static class WebsocketRequestContentEnricher implements RequestContentEnricher {

        @Override
        public RequestContent enrich(final RequestContent content) {
            // Appends "websocketCommunication" to the "feature" array and returns the same content
            // object it was given.
            content.name("feature").appendArrayValue("websocketCommunication");
            return content;
        }
    }

}
