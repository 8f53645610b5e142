package com.mivilin.rescuesdk.api.streaming.display.event;

import com.mivilin.rescuesdk.api.streaming.event.StreamingResumedEvent;

/**
 * Screen viewing has resumed.
 */
public class DisplayStreamingResumedEvent extends StreamingResumedEvent {
}
