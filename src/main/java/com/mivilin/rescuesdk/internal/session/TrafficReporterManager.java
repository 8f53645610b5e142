/*
 * Starts a TrafficReporter over the shared counter when a chat channel connects and stops it when
 * the channel disconnects. Both steps are driven by bus events that reach its @Subscribe handlers.
 */
package com.mivilin.rescuesdk.internal.session;

import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.internal.chat.ChatConnection;
import com.mivilin.rescuesdk.internal.chat.event.ChatChannelConnectedEvent;
import com.mivilin.rescuesdk.internal.chat.event.ChatChannelDisconnectedEvent;
import com.mivilin.rescuesdk.internal.comm.TrafficCounter;
import com.mivilin.rescuesdk.internal.comm.TrafficReporter;

class TrafficReporterManager {

    private TrafficCounter counter;
    private TrafficReporter reporter;
    
    public TrafficReporterManager(TrafficCounter trafficCounter) {
        counter = trafficCounter;
    }
    
    @Subscribe
    public void onEvent(ChatChannelConnectedEvent event) {
        ChatConnection connection = event.getChatConnection();
        // Each connect event builds a new reporter for the connection it carries and overwrites
        // the previous reference.
        reporter = new TrafficReporter(connection,counter);
        reporter.start();
    }
    
    @Subscribe
    public void onEvent(ChatChannelDisconnectedEvent event) {
        // Covers a disconnect that arrives before any connect, when no reporter exists yet.
        if(reporter != null) {
            reporter.stop();
        }
    }

}
