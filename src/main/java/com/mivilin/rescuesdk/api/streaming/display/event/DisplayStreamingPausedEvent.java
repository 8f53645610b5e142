package com.mivilin.rescuesdk.api.streaming.display.event;

import com.mivilin.rescuesdk.api.streaming.event.StreamingPausedEvent;

/**
 * Screen viewing is paused.
 */
public class DisplayStreamingPausedEvent extends StreamingPausedEvent {
}
