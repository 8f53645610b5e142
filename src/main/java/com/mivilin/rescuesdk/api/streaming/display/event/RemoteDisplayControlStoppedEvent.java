package com.mivilin.rescuesdk.api.streaming.display.event;

import com.mivilin.rescuesdk.api.streaming.event.StreamingStoppedEvent;

/**
 * Remote control has stopped.
 */
public class RemoteDisplayControlStoppedEvent extends StreamingStoppedEvent {
}
