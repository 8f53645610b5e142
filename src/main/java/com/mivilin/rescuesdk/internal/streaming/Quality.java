/*
 * Streaming quality levels from MONO to HIGH; LOW is the default.
 */
package com.mivilin.rescuesdk.internal.streaming;

@SuppressWarnings("PMD.UnnecessaryFullyQualifiedName")
public enum Quality {

    MONO, LOW, MED, HIGH;

    public static Quality DEFAULT() {
        return LOW;
    }
}
