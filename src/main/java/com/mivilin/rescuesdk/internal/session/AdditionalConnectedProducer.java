/*
 * Adds a set of injected event producers to both the internal bus and the API bus for the length
 * of one connection. It removes them from both buses once a DisconnectedEvent arrives on the
 * internal bus.
 */
package com.mivilin.rescuesdk.internal.session;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Producer;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.api.session.event.DisconnectedEvent;

import java.util.Set;

public class AdditionalConnectedProducer {
	private final EventDispatcher mainBus;
	private final EventDispatcher apiBus;
	private final Set<Producer> producers;

	@Inject
	public AdditionalConnectedProducer(EventDispatcher mainBus, @ApiBus EventDispatcher apiBus, @AdditionalConnectedProducers Set<Producer> producers) {
		this.mainBus = mainBus;
		this.apiBus = apiBus;
		this.producers = producers;
		for (Producer producer : producers) {
			mainBus.add(producer);
			apiBus.add(producer);
		}
		// Only the main bus carries this object, so only a DisconnectedEvent dispatched there ends
		// the producers' registration on both buses.
		mainBus.add(this);
	}

	@Subscribe
	public void onDisconnected(DisconnectedEvent event) {
		mainBus.remove(this);
		for (Producer producer : producers) {
			mainBus.remove(producer);
			apiBus.remove(producer);
		}
	}
}
