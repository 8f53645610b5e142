/*
 * Assembles one remote control client per call from a connection and a RemoteViewConfiguration.
 * create builds the RC channel item from the configuration's packet handlers. It places that item
 * after the injected channels and before the configuration's extra channels, wraps the list on the
 * connection as a channel named "RC", and builds a packet sender over the same item. The init
 * protocol, content streamer, and event and permission strategies also come from the
 * configuration. Everything is then handed to RemoteControlClientImpl unstarted.
 */
package com.mivilin.rescuesdk.internal.streaming;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.app.LifecycleReporter;
import com.mivilin.rescuesdk.internal.comm.Connection;
import com.mivilin.rescuesdk.internal.comm.VChannel;
import com.mivilin.rescuesdk.internal.comm.VChannelImpl;
import com.mivilin.rescuesdk.internal.comm.VChannelItem;
import com.mivilin.rescuesdk.internal.streaming.comm.RcPacketSenderImpl;
import com.mivilin.rescuesdk.internal.streaming.comm.RemoteControlChannelItem;
import com.mivilin.rescuesdk.internal.streaming.comm.RemoteViewInitProtocol;
import com.mivilin.rescuesdk.internal.streaming.exceptions.RcCreationFailure;
import com.mivilin.rescuesdk.internal.streaming.screenstreaming.ContentStreamer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Implementation of RemoteControlClientFactory.
 */
public class RemoteControlClientFactoryImpl implements RemoteControlClientFactory {

    private final EventDispatcher bus;
    private final ExecutorService executor;
    /**
     * Injected channels placed first in every session's channel list.
     */
    private final List<VChannelItem> channels;
    private final Provider<LifecycleReporter> lifecycleReporterProvider;
    private RemoteControlChannelItem.Factory remoteControlChannelItemFactory;
    private final VChannel.Factory vChannelFactory;


    @Inject
    public RemoteControlClientFactoryImpl(EventDispatcher bus, ExecutorService executor, List<VChannelItem> channels,
                                          VChannel.Factory vChannelFactory, Provider<LifecycleReporter> lifecycleReporterProvider,
                                          RemoteControlChannelItem.Factory remoteControlChannelItemFactory) {
        this.bus = bus;
        this.executor = executor;
        this.channels = channels;
        this.vChannelFactory = vChannelFactory;
        this.lifecycleReporterProvider = lifecycleReporterProvider;
        this.remoteControlChannelItemFactory = remoteControlChannelItemFactory;
    }

    /**
     * Builds the channel list and all RC parts from the configuration. Every call adds to its own
     * copy of the injected channels list.
     */
    @Override
    public InternalRemoteControlClient create(Connection connection, RemoteViewConfiguration remoteViewConfiguration, boolean wasPreviouslyPaused) throws RcCreationFailure {

        // Built first because the channel list and the packet sender must hold this same instance.
        RemoteControlChannelItem remoteControlChannelItem = remoteControlChannelItemFactory.create(
            remoteViewConfiguration.createPacketHandlers()
        );
        List<VChannelItem> sessionChannels = new ArrayList<>(channels);
        sessionChannels.add(remoteControlChannelItem);

        List<VChannelItem> additionalChannels = remoteViewConfiguration.createAdditionalChannels();
        // addAll throws on a null list, so the configuration must return an empty list when it has
        // no extras.
        sessionChannels.addAll(additionalChannels);

        // The list order here is injected channels, then the RC item, then the extras.
        VChannelImpl vChannel = vChannelFactory.create(connection, "RC", sessionChannels);

        // The streamer and the client both get this sender, so their packets go out through the
        // one RC item.
        RcPacketSenderImpl rcPacketSender = new RcPacketSenderImpl(remoteControlChannelItem);
        // The init protocol works on the raw connection, unlike the streamer, which only sees the
        // packet sender.
        RemoteViewInitProtocol remoteViewInitProtocol = remoteViewConfiguration.createInitProtocol(connection);
        ContentStreamer contentStreamer = remoteViewConfiguration.createContentStreamer(rcPacketSender);
        RemoteViewEventStrategy eventStrategy = remoteViewConfiguration.createEventDispatchStrategy();
        RemoteViewPermissionStrategy permissionStrategy = remoteViewConfiguration.createPermissionStrategy();

        // wasPreviouslyPaused is passed as given, and nothing is started here.
        return new RemoteControlClientImpl(executor, bus, lifecycleReporterProvider,
            remoteViewInitProtocol,
            eventStrategy,
            permissionStrategy,
            contentStreamer,
            connection,
            vChannel,
            wasPreviouslyPaused,
            rcPacketSender
        );

    }
}
