package com.mivilin.rescuesdk.api.streaming.event;

import com.mivilin.rescuesdk.api.event.Event;

/**
 * Base of the streaming freeze state; the latest one is replayed to subscribers
 * added later.
 */
public class StreamingFreezeStateEvent extends Event {
}
