package com.mivilin.rescuesdk.api.deviceinfo;

import com.mivilin.rescuesdk.api.event.Event;

/**
 * The requested device information was sent. Subclasses are bound by class in Guice,
 * so each needs a public no-arg constructor.
 */
public class DeviceInfoSentEvent extends Event {
}
