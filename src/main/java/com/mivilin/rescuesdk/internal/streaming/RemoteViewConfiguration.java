package com.mivilin.rescuesdk.internal.streaming;

import com.mivilin.rescuesdk.internal.comm.Connection;
import com.mivilin.rescuesdk.internal.comm.VChannelItem;
import com.mivilin.rescuesdk.internal.streaming.comm.RcPacketHandler;
import com.mivilin.rescuesdk.internal.streaming.comm.RcPacketSender;
import com.mivilin.rescuesdk.internal.streaming.comm.RemoteViewInitProtocol;
import com.mivilin.rescuesdk.internal.streaming.exceptions.RcCreationFailure;
import com.mivilin.rescuesdk.internal.streaming.screenstreaming.ContentStreamer;

import java.util.List;

/**
 * Builds the parts of one remote view session.
 */
public interface RemoteViewConfiguration {

    /**
     * Creates the additional virtual channels.
     *
     * @return the additional channel items
     */
    List<VChannelItem> createAdditionalChannels();

    /**
     * In the shared base implementation, createAdditionalChannels() must run first.
     */
    ContentStreamer createContentStreamer(RcPacketSender packetSender) throws RcCreationFailure;

    List<RcPacketHandler> createPacketHandlers() throws RcCreationFailure;

    /**
     * Creates an object to accept or deny the client.
     *
     * @return the permission strategy object
     */
    RemoteViewPermissionStrategy createPermissionStrategy() throws RcCreationFailure;

    /**
     * Creates an object to dispatch remote view events.
     * @return the event dispatch strategy object
     */
    RemoteViewEventStrategy createEventDispatchStrategy();

    /**
     * In the shown implementations, drawing options are advertised only if createPacketHandlers()
     * ran before this call.
     */
    RemoteViewInitProtocol createInitProtocol(Connection connection);
}
