package com.mivilin.rescuesdk.api.streaming.event;

/**
 * Streaming has resumed.
 */
public class StreamingResumedEvent extends StreamingPauseStateEvent {
}
