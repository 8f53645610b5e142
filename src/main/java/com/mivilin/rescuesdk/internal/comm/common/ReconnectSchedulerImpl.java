/*
 * Puts a time limit on a Reconnector. startReconnecting dispatches a ReconnectingEvent, starts
 * attempts every 5 seconds and schedules an expiry task for five minutes later. If the expiry task
 * still manages to cancel the attempts, it dispatches ReconnectingFailedEvent. stopReconnecting
 * cancels only the expiry task, and cancel stops only the attempts.
 */
package com.mivilin.rescuesdk.internal.comm.common;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.session.Session;
import com.mivilin.rescuesdk.api.session.event.ReconnectingEvent;
import com.mivilin.rescuesdk.api.session.event.ReconnectingFailedEvent;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ReconnectSchedulerImpl implements ReconnectScheduler {

  private static final long DELAY_BETWEEN_RECONNECT_ATTEMPTS = TimeUnit.SECONDS.toMillis(5);
  private static final long RECONNECT_PERIOD = TimeUnit.MINUTES.toMillis(5);

  private final Session session;
  private final ScheduledExecutorService scheduledExecutor;
  private final Reconnector reconnector;
  private final EventDispatcher bus;

  /**
   * Set by startReconnecting; null before the first start.
   */
  private ScheduledFuture<?> reconnectExpiredFuture;

  public ReconnectSchedulerImpl(Session session,
                                ScheduledExecutorService scheduledExecutor, Reconnector reconnector,
                                EventDispatcher bus) {
    this.session = session;
    this.scheduledExecutor = scheduledExecutor;
    this.reconnector = reconnector;
    this.bus = bus;
  }

  @Override
  public void startReconnecting() {

    bus.dispatch(new ReconnectingEvent(session));

    reconnector.startReconnectAttempts(DELAY_BETWEEN_RECONNECT_ATTEMPTS);
    reconnectExpiredFuture =
        scheduledExecutor.schedule(new ReconnectExpiredTask(), RECONNECT_PERIOD, TimeUnit.MILLISECONDS);
  }

  @Override
  public void stopReconnecting() {
    ScheduledFuture<?> reconnectExpiredFuture = this.reconnectExpiredFuture;
    if (reconnectExpiredFuture != null) {
      // The attempts themselves keep running, because the reconnector is not touched here.
      reconnectExpiredFuture.cancel(true);
    }
  }

  @Override
  public void cancel() {
    reconnector.cancel();
  }

  protected class ReconnectExpiredTask implements Runnable {
    @Override
    public void run() {
      // This is false when the attempts were never started or have already been cancelled, for
      // example by onReconnected. In that case no failure event is sent.
      final boolean canceled = reconnector.cancel();
      if (canceled) {
        bus.dispatch(new ReconnectingFailedEvent(session));
      }
    }
  }
}
