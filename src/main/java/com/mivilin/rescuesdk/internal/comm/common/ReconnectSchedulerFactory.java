/*
 * Creates a ReconnectSchedulerImpl for each Reconnector. Every scheduler gets the injected session
 * and event dispatcher.
 */
package com.mivilin.rescuesdk.internal.comm.common;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.session.Session;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ReconnectSchedulerFactory implements ReconnectScheduler.Factory {

  private final EventDispatcher bus;
  private final Session session;
  private final ScheduledExecutorService scheduledExecutor;

  @Inject
  public ReconnectSchedulerFactory(EventDispatcher bus, Session session) {
    this.bus = bus;
    this.session = session;
    // One scheduler thread is made per factory and shared by every scheduler it creates, so their
    // expiry tasks run one at a time.
    this.scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
  }

  @Override
  public ReconnectScheduler create(Reconnector reconnector) {
    return new ReconnectSchedulerImpl(session, scheduledExecutor, reconnector, bus);
  }
}
