package com.mivilin.rescuesdk.internal.streaming;

/**
 * Answers if certain RemoteControl features are available
 * on device or certain conditions are satisfied.
 */
@SuppressWarnings("PMD.UnnecessaryFullyQualifiedName")
public interface FeatureAvailabilityChecker {

    /**
     * @return true if image can be read from device,
     * false otherwise
     */
    boolean isDisplayViewAvailable();

    /**
     * @return true if event injection is available,
     * false otherwise
     */
    boolean isEventInjectionAvailable();
}
