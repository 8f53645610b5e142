/*
 * Schedules periodic beats through a HeartbeatSender, one every INTERVAL of INTERVAL_UNIT, which
 * is five seconds.
 */
package com.mivilin.rescuesdk.internal.session.ws;

import java.util.concurrent.TimeUnit;

public interface Heartbeat {

    long INTERVAL = 5;

    TimeUnit INTERVAL_UNIT = TimeUnit.SECONDS;

    public void start(HeartbeatSender heartbeatSender);

    public void stop();

    public void rescheduleNextBeat();
}
