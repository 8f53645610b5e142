package com.mivilin.rescuesdk.api.streaming.display.event;

import com.mivilin.rescuesdk.api.streaming.StreamingClient;
import com.mivilin.rescuesdk.api.streaming.event.StreamingStateEvent;

/**
 * Screen viewing has started; the client pauses, resumes or stops it.
 */
public class DisplayStreamingStartedEvent extends StreamingStateEvent {
    private final StreamingClient streamingClient;

    public DisplayStreamingStartedEvent(StreamingClient streamingClient) {
        this.streamingClient = streamingClient;
    }

    public StreamingClient getStreamingClient() {
        return streamingClient;
    }
}
