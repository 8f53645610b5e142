package com.mivilin.rescuesdk.internal.streaming.exceptions;

/**
 * A part of screen streaming or remote control cannot be created on this device.
 */
public class RcCreationFailure extends Exception {

    public RcCreationFailure() {
    }

    public RcCreationFailure(String message) {
        super(message);
    }
}
