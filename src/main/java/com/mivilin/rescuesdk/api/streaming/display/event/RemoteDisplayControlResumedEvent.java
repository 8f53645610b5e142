package com.mivilin.rescuesdk.api.streaming.display.event;

import com.mivilin.rescuesdk.api.streaming.event.StreamingResumedEvent;

/**
 * Remote control has resumed.
 */
public class RemoteDisplayControlResumedEvent extends StreamingResumedEvent {
}
