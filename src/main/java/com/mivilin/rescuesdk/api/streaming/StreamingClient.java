package com.mivilin.rescuesdk.api.streaming;

/**
 * Controls a running screen streaming or remote control session.
 */
public interface StreamingClient {

    void pause();

    void resume();

    void stop();
}
