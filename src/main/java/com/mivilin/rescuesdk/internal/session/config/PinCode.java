package com.mivilin.rescuesdk.internal.session.config;

import java.io.Serializable;

/**
 * Immutable value. The pin is not checked by the constructor.
 */
public final class PinCode implements Serializable {
    private final String pin;

    public PinCode(String pin) {
        this.pin = pin;
    }

    public String getPin() {
        return pin;
    }

    @Override
    public String toString() {
        return String.format("pin = %s", pin);
    }
}
