package com.mivilin.rescuesdk.api.chat.event;

import com.mivilin.rescuesdk.api.event.Event;

/**
 * The technician stopped typing.
 */
public class TechnicianTypingStoppedEvent extends Event {
}
