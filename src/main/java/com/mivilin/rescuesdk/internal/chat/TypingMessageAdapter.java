/*
 * Turns technician typing messages into a typing event, followed by a typing-stopped event after
 * three seconds with no further typing. Each message cancels the pending stop task and schedules a
 * new one. Messages under three seconds apart therefore give repeated typing events but only one
 * stop event at the end. Both methods synchronize on the adapter, which keeps the stored future
 * consistent between the caller's thread and the executor thread.
 */
package com.mivilin.rescuesdk.internal.chat;

import com.annimon.stream.Optional;
import com.mivilin.rescuesdk.api.chat.event.TechnicianTypingEvent;
import com.mivilin.rescuesdk.api.chat.event.TechnicianTypingStoppedEvent;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.chat.messages.TypingMessage;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

class TypingMessageAdapter implements MessageAdapter<TypingMessage> {

    private Optional<ScheduledFuture<?>> pendingTyingStoppedEvent = Optional.empty();
    private final EventDispatcher bus;
    private final ScheduledExecutorService service;

    @Inject
    TypingMessageAdapter(final EventDispatcher bus,
                         final ScheduledExecutorService service) {
        this.bus = bus;
        this.service = service;
    }

    @Override
    public synchronized void handleMessage(TypingMessage msg) {
        pendingTyingStoppedEvent.ifPresent(future -> future.cancel(false));
        bus.dispatch(new TechnicianTypingEvent());
        pendingTyingStoppedEvent = Optional.of(service.schedule(
                this::dispatchTypingStopped, 3L, TimeUnit.SECONDS));
    }

    private synchronized void dispatchTypingStopped() {
        // Guards against a stop task that began running before its cancel took effect. In that
        // case the stored future is the newer one, whose delay is still above zero, so no early
        // stop event is sent.
        if (!pendingTyingStoppedEvent.isPresent()
                || pendingTyingStoppedEvent.get().getDelay(TimeUnit.NANOSECONDS) > 0) {
            return;
        }
        bus.dispatch(new TechnicianTypingStoppedEvent());
        pendingTyingStoppedEvent = Optional.empty();
    }

}
