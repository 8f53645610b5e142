package com.mivilin.rescuesdk.internal.util.system;

/**
 * A clock that returns the ms passed since boot, not counting time spent in deep sleep.
 * This time is monotonic.
 */
public interface SystemClockWrapper {
    /**
     * Values compare only within one boot; they restart from zero on reboot.
     */
    public long uptimeMillis();
}
