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
     * @param wasPreviouslyPaused true if the previous RC session was paused; the new one then starts paused
     * @return RC client.
     */
    InternalRemoteControlClient create(Connection connection, RemoteViewConfiguration remoteViewConfiguration, boolean wasPreviouslyPaused) throws RcCreationFailure;

}
