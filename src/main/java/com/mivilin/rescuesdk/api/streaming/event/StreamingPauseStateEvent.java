package com.mivilin.rescuesdk.api.streaming.event;

import com.mivilin.rescuesdk.api.event.Event;

/**
 * Base of the paused and resumed streaming events; the latest one is replayed to
 * subscribers added later.
 */
public class StreamingPauseStateEvent extends Event {
}
