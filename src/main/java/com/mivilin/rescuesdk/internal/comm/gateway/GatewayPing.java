/*
 * Detects a silent gateway with a repeating timer. start() sends the first ping, and each tick
 * after that checks whether a pong has come since the last ping. If one has, another ping goes
 * out; if not, the listener is told and the task cancels itself. With a 20 s timeout, a ping goes
 * out at 0 s and is checked at 20 s.
 */
package com.mivilin.rescuesdk.internal.comm.gateway;

import java.util.Timer;
import java.util.TimerTask;

public class GatewayPing extends TimerTask
{
    private final long timeout;
    private boolean pongReceived;
    private final GatewayPingListener listener;
    
    public GatewayPing(long timeout, GatewayPingListener listener)
    {
        this.timeout = timeout;
        this.listener = listener;
    }
    public void start()
    {
        // A new Timer is created on each start, with the timeout as both the first delay and the
        // period.
        new Timer().scheduleAtFixedRate(this, timeout, timeout);
        sendPing();
    }

    @Override
    public synchronized void run()
    {
        if (pongReceived)
        {
            sendPing();
        }
        else
        {
            listener.onPingTimeout();
            cancel();
        }
    }

    private synchronized void sendPing()
    {
        // The flag is cleared before sending, so only a pong that arrives after this ping counts
        // at the next tick.
        pongReceived = false;
        listener.sendPing();
    }

    public synchronized void onPongReceived()
    {
        pongReceived = true;
    }
    
    public interface GatewayPingListener
    {

        void onPingTimeout();
        
        void sendPing();
        
    }
    
}
