package com.mivilin.rescuesdk.api.streaming.event;

/**
 * Streaming has stopped.
 */
public class StreamingStoppedEvent extends StreamingStateEvent {
}
