/*
 * Disconnects a group of members together and reports itself disconnected only after every member
 * has. On the first disconnect it attaches one self-removing listener per member, tracked in a map
 * keyed by member; each completion removes its entry, and the one that empties the map dispatches
 * the list's own completion. With no members it completes at once.
 */
package com.mivilin.rescuesdk.internal.comm;

import com.google.common.collect.ImmutableMap;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

public class DisconnectableList extends AbstractDisconnectable {
    private final Logger logger = InternalLoggerFactory.getLogger(getClass());
    private List<Disconnectable> disconnectables = new ArrayList<>();
    /**
     * Separate from the base class flag because the base disconnect calls requestDisconnect on
     * every call; this makes later calls return early.
     */
    private AtomicBoolean disconnectStarted = new AtomicBoolean(false);

    @Override
    protected void requestDisconnect() {
        if (disconnectStarted.getAndSet(true)) {
            return; //already started
        }
        logger.debug("Subsystem disconnecting started.");

        // Members are read once here; any added after this point are never disconnected or waited
        // for.
        Map<Disconnectable, Disconnectable.Listener> onClosedListenerByHandler = collectOnClosedListenersByHandler();
        if (onClosedListenerByHandler.isEmpty()) {
            dispatchDisconnected();
            return; //no members to wait for
        }

        // Have to copy the Map since the listeners are synchronously dispatching, and remove from the listeners,
        // which will raise a ConcurrentModificationException.
        Map<Disconnectable, Disconnectable.Listener> copy = ImmutableMap.copyOf(onClosedListenerByHandler);
        for (Map.Entry<Disconnectable, Disconnectable.Listener> entry : copy.entrySet()) {
            Disconnectable handler = entry.getKey();
            Disconnectable.Listener onClosed = entry.getValue();
            // The listener is attached before disconnect so a member finishing inside disconnect
            // is still counted; a member already finished calls it at once inside
            // addDisconnectedListener.
            handler.addDisconnectedListener(onClosed);
            handler.disconnect();
        }
    }

    private Map<Disconnectable, Disconnectable.Listener> collectOnClosedListenersByHandler() {
        // Concurrent map because members may report completion from their own threads while others
        // are still being started.
        final Map<Disconnectable, Disconnectable.Listener> onClosedListenerByHandler = new ConcurrentHashMap<>();
        for (final Disconnectable handler : disconnectables) {
            Disconnectable.Listener listener = new Disconnectable.Listener() {
                @Override
                public void onDisconnected() {
                    handler.removeDisconnectedListener(this);
                    // Example with members A and B: A finishing leaves one entry and returns
                    // false; B finishing empties the map and returns true, so completion is
                    // dispatched from B's callback.
                    boolean removedLastListener = removeOnClosedListenerAndReturnIfIsEmpty(onClosedListenerByHandler, handler);

                    logger.debug("Subsystem disconnected: {} remaining: {}", handler, onClosedListenerByHandler.size());
                    if (removedLastListener) {
                        dispatchDisconnected();
                    }
                }
            };
            onClosedListenerByHandler.put(handler, listener);
        }
        return onClosedListenerByHandler;
    }

    /**
     * Synchronized so removal and the emptiness test form one step; without it two members
     * finishing together could both see the map empty.
     */
    private synchronized boolean removeOnClosedListenerAndReturnIfIsEmpty(Map<Disconnectable, Disconnectable.Listener> onClosedListenerByHandler, Disconnectable handler) {
        onClosedListenerByHandler.remove(handler);
        return onClosedListenerByHandler.isEmpty();
    }

    /**
     * Unlocked append to the member list, which requestDisconnect reads without a lock.
     */
    public void addDisconnectable(Disconnectable disconnectable) {
        this.disconnectables.add(disconnectable);
    }

}
