package com.mivilin.rescuesdk.internal.chat.commands.events;

import com.mivilin.rescuesdk.api.event.Event;

/**
 * The technician asked for another video quality; the subclass names which.
 */
public class VideoQualityChangeEvent extends Event {
}
