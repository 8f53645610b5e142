package com.mivilin.rescuesdk.api.event;

/**
 * Base of everything dispatched on the session buses. Subscribers are matched on the event's class
 * hierarchy, so a handler taking a base class also receives its subclasses.
 */
public class Event {
}
