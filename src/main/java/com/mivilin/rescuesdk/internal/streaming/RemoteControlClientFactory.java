package com.mivilin.rescuesdk.internal.streaming;

import com.mivilin.rescuesdk.internal.comm.Connection;
import com.mivilin.rescuesdk.internal.streaming.exceptions.RcCreationFailure;

/**
 * Factory to create RC feature
 */
public interface RemoteControlClientFactory {

    /**
     * @param connection connection, through the commands will be sent
     * @param remoteViewConfiguration remote view configuration
     * @param allowChat true, is chatting is allowed for client (for session)
     * @return RC client.
     */
    InternalRemoteControlClient create(Connection connection, RemoteViewConfiguration remoteViewConfiguration, boolean allowChat) throws RcCreationFailure;

}
