package com.mivilin.rescuesdk.internal.session;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.api.session.Session;
import com.mivilin.rescuesdk.api.session.event.DisconnectedEvent;
import com.mivilin.rescuesdk.api.session.event.ReconnectingFailedEvent;
import com.mivilin.rescuesdk.api.session.event.SessionClosedByTechEvent;
import com.mivilin.rescuesdk.api.session.event.SessionClosedByUserEvent;
import com.mivilin.rescuesdk.internal.app.OsInfo;
import com.mivilin.rescuesdk.internal.chat.ChatChannels;
import com.mivilin.rescuesdk.internal.chat.ChatFileTransfer;
import com.mivilin.rescuesdk.internal.chat.ChatFileTransferImpl;
import com.mivilin.rescuesdk.internal.chat.ChatSocketHandler;
import com.mivilin.rescuesdk.internal.comm.ConnectionFactory;
import com.mivilin.rescuesdk.internal.comm.DataSocketHandlerImpl;
import com.mivilin.rescuesdk.internal.comm.Disconnectable;
import com.mivilin.rescuesdk.internal.comm.VChannel;
import com.mivilin.rescuesdk.internal.comm.VChannelItem;
import com.mivilin.rescuesdk.internal.comm.common.ReconnectListener;
import com.mivilin.rescuesdk.internal.comm.common.ReconnectScheduler;
import com.mivilin.rescuesdk.internal.comm.common.Reconnectable;
import com.mivilin.rescuesdk.internal.comm.common.Reconnector;
import com.mivilin.rescuesdk.internal.comm.gateway.GatewayClient;
import com.mivilin.rescuesdk.internal.comm.gateway.GatewayClientFactory;
import com.mivilin.rescuesdk.internal.comm.gateway.GatewayConnectFailedException;
import com.mivilin.rescuesdk.internal.comm.gateway.GatewaySelector;
import com.mivilin.rescuesdk.internal.comm.gateway.HistoryId;
import com.mivilin.rescuesdk.internal.comm.socket.SocketHandler;
import com.mivilin.rescuesdk.internal.comm.socket.VSocketFactory;
import com.mivilin.rescuesdk.internal.event.DisconnectRequestEvent;
import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;
import com.mivilin.rescuesdk.internal.survey.CustomerSurveyDisconnectable;
import com.mivilin.rescuesdk.internal.survey.CustomerSurveyResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Session state for the gateway transport, the one that carries chat, device information and
 * screen streaming. Its task opens the control connection to a gateway from the descriptor's list;
 * the gateway then asks for data sockets, which the CHAT handler and the other socket handlers
 * serve. The state ends with DisconnectedEvent once the gateway client has disconnected, whether
 * the user, the technician, a gateway timeout or a failed reconnect ended it.
 */
public class GatewayConnectedState extends BaseState implements Reconnectable {

    private final SessionImpl session;
    private final EventDispatcher bus;
    private final ExecutorService executor;
    private final ConnectionErrorProducer connectionErrorProducer;
    private final ChatFileTransfer chatFileTransfer;
    private final ChatSocketHandler chatSocketHandler;
    private final GatewayClient gatewayClient;
    private final CustomerSurveyDisconnectable surveyDisconnectable;
    private final List<Object> subscribers = new ArrayList<>();
    private boolean closing;

    private GatewayConnectedState(Factory factory, SessionImpl session, SessionDescriptor descriptor) {
        this.session = session;
        this.bus = session.getInternalEventBus();
        this.executor = factory.executor;
        this.connectionErrorProducer = factory.connectionErrorProducer.get();

        final ChatFileTransferImpl fileTransfer = new ChatFileTransferImpl();
        fileTransfer.reset();
        chatFileTransfer = fileTransfer;
        final List<VChannelItem> chatItems = new ArrayList<>(factory.chatChannels.get());
        chatItems.add(fileTransfer);
        chatSocketHandler = new ChatSocketHandler(factory.executor, chatItems, bus, factory.vChannelFactory);

        final List<SocketHandler> socketHandlers = new ArrayList<>();
        socketHandlers.add(chatSocketHandler);
        socketHandlers.addAll(factory.socketHandlers.get());
        final DataSocketHandlerImpl dataSocketHandler = new DataSocketHandlerImpl(factory.executor,
                factory.socketFactory, socketHandlers, factory.connectionFactory, descriptor.getSessionId());

        final Reconnector reconnector = factory.reconnector.get();
        reconnector.addReconnectable(this);
        final ReconnectScheduler reconnectScheduler = factory.reconnectSchedulerFactory.create(reconnector);

        gatewayClient = new GatewayClientFactory(factory.socketFactory, factory.historyId, descriptor,
                dataSocketHandler, factory.osInfo, bus, factory.gatewaySelector, reconnectScheduler).newInstance();
        gatewayClient.addDisconnectedListener(new Disconnectable.Listener() {
            @Override
            public void onDisconnected() {
                gatewayClient.removeDisconnectedListener(this);
                onGatewayDisconnected();
            }
        });

        final CustomerSurveyResolver surveyResolver = factory.surveyResolverFactory.create(descriptor);
        surveyDisconnectable = new CustomerSurveyDisconnectable(surveyResolver, factory.executor);

        final Session publicSession = factory.session.get();
        subscribers.add(this);
        subscribers.add(dataSocketHandler);
        subscribers.add(new ChatSocketCloseEventAdapter(publicSession, bus));
        subscribers.add(new TrafficReporterManager(session.getTrafficCounter()));
        subscribers.add(surveyResolver);
        for (Object subscriber : subscribers) {
            bus.add(subscriber);
        }
    }

    public ChatFileTransfer getChatFileTransfer() {
        return chatFileTransfer;
    }

    public ChatSocketHandler getChatRequestListener() {
        return chatSocketHandler;
    }

    @Override
    public Runnable task() {
        return () -> {
            try {
                gatewayClient.connect();
            } catch (GatewayConnectFailedException e) {
                connectionErrorProducer.onException(e);
                onGatewayDisconnected();
            }
        };
    }

    /**
     * The survey is resolved while the session is still up; the gateway is closed afterwards.
     */
    @Override
    public void disconnect() {
        bus.dispatch(new DisconnectRequestEvent());
        bus.dispatch(new SessionClosedByUserEvent(session));
        surveyDisconnectable.addDisconnectedListener(new Disconnectable.Listener() {
            @Override
            public void onDisconnected() {
                surveyDisconnectable.removeDisconnectedListener(this);
                close();
            }
        });
        surveyDisconnectable.disconnect();
    }

    /**
     * Bus events arrive on the main thread; closing writes to the gateway, so it runs on the
     * executor.
     */
    @Subscribe
    public void onEvent(SessionClosedByTechEvent event) {
        executor.execute(this::close);
    }

    @Subscribe
    public void onEvent(ReconnectingFailedEvent event) {
        executor.execute(this::close);
    }

    private void close() {
        synchronized (this) {
            if (closing) {
                return;
            }
            closing = true;
        }
        session.setState(new DisconnectingState());
        gatewayClient.disconnect();
    }

    private void onGatewayDisconnected() {
        for (Object subscriber : subscribers) {
            bus.remove(subscriber);
        }
        bus.dispatch(new DisconnectedEvent(session));
    }

    /**
     * Called by the reconnect scheduler after the control connection was lost.
     */
    @Override
    public void reconnect(ReconnectListener reconnectListener) {
        try {
            gatewayClient.connect();
            reconnectListener.onReconnected();
        } catch (GatewayConnectFailedException e) {
            reconnectListener.onReconnectFailed(e);
        }
    }

    /**
     * Holds what a gateway state is built from; each state gets its own channel items, socket
     * handlers and reconnector.
     */
    public static class Factory {
        private final ExecutorService executor;
        private final Provider<Set<VChannelItem>> chatChannels;
        private final VChannel.Factory vChannelFactory;
        private final Provider<Set<SocketHandler>> socketHandlers;
        private final VSocketFactory socketFactory;
        private final ConnectionFactory connectionFactory;
        private final HistoryId historyId;
        private final OsInfo osInfo;
        private final GatewaySelector gatewaySelector;
        private final Provider<Reconnector> reconnector;
        private final ReconnectScheduler.Factory reconnectSchedulerFactory;
        private final CustomerSurveyResolver.Factory surveyResolverFactory;
        private final Provider<ConnectionErrorProducer> connectionErrorProducer;
        private final Provider<Session> session;

        @Inject
        public Factory(ExecutorService executor,
                       @ChatChannels Provider<Set<VChannelItem>> chatChannels,
                       VChannel.Factory vChannelFactory,
                       Provider<Set<SocketHandler>> socketHandlers,
                       VSocketFactory socketFactory,
                       ConnectionFactory connectionFactory,
                       HistoryId historyId,
                       OsInfo osInfo,
                       GatewaySelector gatewaySelector,
                       Provider<Reconnector> reconnector,
                       ReconnectScheduler.Factory reconnectSchedulerFactory,
                       CustomerSurveyResolver.Factory surveyResolverFactory,
                       Provider<ConnectionErrorProducer> connectionErrorProducer,
                       Provider<Session> session) {
            this.executor = executor;
            this.chatChannels = chatChannels;
            this.vChannelFactory = vChannelFactory;
            this.socketHandlers = socketHandlers;
            this.socketFactory = socketFactory;
            this.connectionFactory = connectionFactory;
            this.historyId = historyId;
            this.osInfo = osInfo;
            this.gatewaySelector = gatewaySelector;
            this.reconnector = reconnector;
            this.reconnectSchedulerFactory = reconnectSchedulerFactory;
            this.surveyResolverFactory = surveyResolverFactory;
            this.connectionErrorProducer = connectionErrorProducer;
            this.session = session;
        }

        public GatewayConnectedState create(SessionImpl session, SessionDescriptor descriptor) {
            return new GatewayConnectedState(this, session, descriptor);
        }
    }
}
