/*
 * Callbacks a strategy implements to report a StreamingClient's remote view starting, stopping,
 * pausing and resuming.
 */
package com.mivilin.rescuesdk.internal.streaming;

import com.mivilin.rescuesdk.api.streaming.StreamingClient;

public interface RemoteViewEventStrategy {

    void dispatchStartedEvent(StreamingClient client);

    void dispatchStoppedEvent(StreamingClient client);

    void dispatchPausedEvent(StreamingClient client);

    void dispatchResumedEvent(StreamingClient client);
}
