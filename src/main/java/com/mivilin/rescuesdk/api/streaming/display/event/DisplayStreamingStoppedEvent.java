package com.mivilin.rescuesdk.api.streaming.display.event;

import com.mivilin.rescuesdk.api.streaming.event.StreamingStoppedEvent;

/**
 * Screen viewing has stopped.
 */
public class DisplayStreamingStoppedEvent extends StreamingStoppedEvent {
}
