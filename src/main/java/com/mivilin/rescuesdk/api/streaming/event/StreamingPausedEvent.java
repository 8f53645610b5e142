package com.mivilin.rescuesdk.api.streaming.event;

/**
 * Streaming is paused.
 */
public class StreamingPausedEvent extends StreamingPauseStateEvent {
}
