/*
 * Wraps another EventDispatcher so that subscribers added late receive the latest event of each
 * type stored by a registered Producer. Dispatch forwards the event, then lets the producer for a
 * matching type store it. Adding a subscriber registers it, replays stored values to its
 * compatible handlers, and records it if it is a producer. A read-write lock guards the producer
 * map.
 */
package com.mivilin.rescuesdk.internal.eventbus;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.mivilin.rescuesdk.api.event.Event;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Producer;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ProducerEventDispatcher implements EventDispatcher {

    private EventDispatcher eventDispatcher;
    /**
     * Holds one producer per event type. Insertion order decides which entry getProducer matches
     * first when several types fit.
     */
    private LinkedHashMap<Class<?>, Producer<?>> producersByEventType;
    private ReadWriteLock lock;

    public ProducerEventDispatcher(EventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
        producersByEventType = new LinkedHashMap<>();
        lock = new ReentrantReadWriteLock();
    }

    @Override
    public void dispatch(Event event) {
        lock.readLock().lock();
        eventDispatcher.dispatch(event);
        // The lock is released before the write lock is taken, because a ReentrantReadWriteLock
        // cannot upgrade a read lock.
        Producer producer = getProducer(event.getClass());
        lock.readLock().unlock();

        if (producer != null) {
            lock.writeLock().lock();
            // Rechecks after relocking, since add or remove may have replaced the producer in
            // between. Only a producer that is still registered stores the event.
            if (producersByEventType.get(producer.eventType()) == producer) {
                putLatestProducer(producer);
                producer.store(event);
            }
            lock.writeLock().unlock();
        }
    }

    private void putLatestProducer(Producer producer) {
        Class eventType = producer.eventType();
        // Removing first makes the put move the key to the end; re-putting an existing key keeps
        // its old position.
        producersByEventType.remove(eventType);
        producersByEventType.put(eventType, producer);
    }

    @Override
    public void add(Object subscriber) {
        eventDispatcher.add(subscriber);

        List<EventHandler> compatibleHandlers = listEventHandlers(subscriber);
        lock.writeLock().lock();

        // Iterates over a copy of the values. Each stored value reaches only handlers whose
        // parameter type is assignable from the value's class.
        Stream.of(new ArrayList<Producer<?>>(producersByEventType.values()))
                // only consider producers that already stored an event
                .filter(producer -> producer.produceOptional().isPresent())
                // concrete invokers (same interface, but everything is prepared for them already)
                .map(producer -> ProducedEventHandlerInvoker.fromProducer(producer, compatibleHandlers))
                // call the handlers with the previously produced values
                .forEach(ProducedEventHandlerInvoker::callHandlers);

        if (isProducer(subscriber)) {
            putLatestProducer((Producer) subscriber);
        }

        lock.writeLock().unlock();
    }

    private Producer getProducer(Class<?> eventClass) {
        for (Map.Entry<Class<?>, Producer<?>> entry : producersByEventType.entrySet()) {
            Class<?> eventTypeInstance = entry.getKey();
            // The first match wins, so an event of a subclass is stored by a producer registered
            // for a supertype.
            if (eventTypeInstance.isAssignableFrom(eventClass)) {
                return entry.getValue();
            }
        }
        return null;
    }

    @Override
    public void remove(Object subscriber) {
        lock.writeLock().lock();
        if (isProducer(subscriber)) {
            final Producer producer = (Producer) subscriber;
            // Removal is keyed by event type, but only when this producer is the one registered
            // for that type.
            if (producersByEventType.get(producer.eventType()) == producer) {
                producersByEventType.remove(producer.eventType());
            }
        }
        lock.writeLock().unlock();

        eventDispatcher.remove(subscriber);
    }

    private List<EventHandler> listEventHandlers(Object subscriber) {
        // Scans only methods declared on the subscriber's own class, not inherited ones.
        return Stream.of(Arrays.asList(subscriber.getClass().getDeclaredMethods()))
                .filter(method -> method.getAnnotation(Subscribe.class) != null)
                .map(method -> checkArguments(subscriber, method))
                .map(method -> new EventHandler(subscriber, method))
                .collect(Collectors.toList());
    }

    private Method checkArguments(Object subscriber, Method method) {
        if (method.getParameterTypes().length != 1) {
            throw new InvalidNumberOfArgumentsInEventHandlerException(subscriber, method);
        }
        return method;
    }

    private boolean isProducer(Object subscriber) {
        return subscriber instanceof Producer;
    }
}
