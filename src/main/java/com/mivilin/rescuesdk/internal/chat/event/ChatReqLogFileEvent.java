package com.mivilin.rescuesdk.internal.chat.event;

import com.mivilin.rescuesdk.api.event.Event;

/**
 * The technician asked for the log file.
 */
public class ChatReqLogFileEvent extends Event {
}
