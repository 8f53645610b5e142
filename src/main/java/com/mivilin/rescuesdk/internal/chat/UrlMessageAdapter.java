package com.mivilin.rescuesdk.internal.chat;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.api.chat.event.UrlMessageEvent;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.chat.messages.UrlMessage;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;

class UrlMessageAdapter implements MessageAdapter<UrlMessage> {
    private final Logger logger = InternalLoggerFactory
            .getLogger(getClass());
    private final EventDispatcher bus;

    @Inject
    public UrlMessageAdapter(EventDispatcher bus) {
        this.bus = bus;
    }

    @Override
    public void handleMessage(UrlMessage msg) {
        String urlString = msg.getUrl();
        try {
            URL url = new URL(urlString);
            bus.dispatch(new UrlMessageEvent(url));
        } catch (MalformedURLException e) {
            try {
                urlString = "http://" + urlString;
                URL url = new URL(urlString);
                bus.dispatch(new UrlMessageEvent(url));
            } catch (MalformedURLException e2) {
                // Both attempts failed, so the original text is logged and no event is dispatched.
                logger.warn("Malformed URL received: {}", msg.getUrl());
            }
        }
    }
}
