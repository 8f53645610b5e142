package com.mivilin.rescuesdk.internal.streaming.mediaprojection;

import com.mivilin.rescuesdk.api.event.Event;

/**
 * Base of the media projection events.
 */
public class MediaProjectionEvent extends Event {
}
