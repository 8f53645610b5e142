package com.mivilin.rescuesdk.api.deviceinfo;

import com.mivilin.rescuesdk.api.event.Event;

/**
 * The technician asked for device information. Subclasses are bound by class in
 * Guice, so each needs a public no-arg constructor.
 */
public class DeviceInfoRequestedEvent extends Event {
}
