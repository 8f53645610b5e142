/*
 * Keeps a set of injected subscriber objects on the internal bus from construction until the first
 * DisconnectedEvent, when they and this object are removed again.
 */
package com.mivilin.rescuesdk.internal.session;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.api.session.event.DisconnectedEvent;

import java.util.Set;

public class AdditionalConnectedSubscriber {
	private final EventDispatcher bus;
	private final Set<Object> subscribers;

	@Inject
	public AdditionalConnectedSubscriber(EventDispatcher bus, @AdditionalConnectedSubscribers Set<Object> subscribers) {
		this.bus = bus;
		this.subscribers = subscribers;
		for (Object subscriber : subscribers) {
			bus.add(subscriber);
		}
		// Added alongside the subscribers so that its own handler can take them all off the bus on
		// disconnect.
		bus.add(this);
	}

	@Subscribe
	public void onDisconnected(DisconnectedEvent event) {
		bus.remove(this);
		for (Object subscriber : subscribers) {
			bus.remove(subscriber);
		}
	}
}
