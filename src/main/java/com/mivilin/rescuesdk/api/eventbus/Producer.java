package com.mivilin.rescuesdk.api.eventbus;

import com.annimon.stream.Optional;

/**
 * Remembers the latest event of one type. ProducerEventDispatcher stores every dispatched event
 * whose class is the type or a subclass of it, and replays the stored event to subscribers added
 * later. A producer is registered on a bus like any subscriber, but has no handlers of its own.
 *
 * @param <T> the event type this producer keeps
 */
public class Producer<T> {

    private final Class<T> eventType;
    private volatile T latest;

    private Producer(Class<T> eventType) {
        this.eventType = eventType;
    }

    /**
     * Each call returns a new producer, which holds nothing until the first store.
     */
    public static <T> Producer<T> forClass(Class<T> eventType) {
        return new Producer<>(eventType);
    }

    public Class<T> eventType() {
        return eventType;
    }

    /**
     * Replaces the stored event.
     */
    public void store(T event) {
        latest = event;
    }

    /**
     * The stored event, or null before the first store.
     */
    public T produce() {
        return latest;
    }

    public Optional<T> produceOptional() {
        return Optional.ofNullable(latest);
    }

    @Override
    public String toString() {
        return "Producer{" + eventType.getSimpleName() + '}';
    }
}
