package com.mivilin.rescuesdk.api.streaming.display.event;

import com.mivilin.rescuesdk.api.streaming.event.StreamingPausedEvent;

/**
 * Remote control is paused.
 */
public class RemoteDisplayControlPausedEvent extends StreamingPausedEvent {
}
