package com.mivilin.rescuesdk.api.session;

/**
 * The technician serving the session, known by name.
 */
public final class Technician {
    private final String name;

    public Technician(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
