package com.mivilin.rescuesdk.api.streaming.display.event;

import com.mivilin.rescuesdk.api.streaming.StreamingClient;
import com.mivilin.rescuesdk.api.streaming.event.StreamingStateEvent;

/**
 * Remote control has started; the client pauses, resumes or stops it.
 */
public class RemoteDisplayControlStartedEvent extends StreamingStateEvent {
    private final StreamingClient streamingClient;

    public RemoteDisplayControlStartedEvent(StreamingClient streamingClient) {
        this.streamingClient = streamingClient;
    }

    public StreamingClient getStreamingClient() {
        return streamingClient;
    }
}
