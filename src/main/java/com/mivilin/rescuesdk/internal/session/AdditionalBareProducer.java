package com.mivilin.rescuesdk.internal.session;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Producer;

import java.util.Set;

/**
 * Registers the injected producers on both buses for the whole life of the bare session, so their
 * latest events are replayed to subscribers added at any time. Unlike AdditionalConnectedProducer
 * it never removes them.
 */
public class AdditionalBareProducer {

    @Inject
    public AdditionalBareProducer(EventDispatcher mainBus, @ApiBus EventDispatcher apiBus,
                                  @AdditionalBareProducers Set<Producer> producers) {
        for (Producer producer : producers) {
            mainBus.add(producer);
            apiBus.add(producer);
        }
    }
}
