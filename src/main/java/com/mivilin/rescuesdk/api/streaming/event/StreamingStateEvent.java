package com.mivilin.rescuesdk.api.streaming.event;

import com.mivilin.rescuesdk.api.event.Event;

/**
 * Base of the started and stopped streaming events; the latest one is replayed to
 * subscribers added later.
 */
public class StreamingStateEvent extends Event {
}
