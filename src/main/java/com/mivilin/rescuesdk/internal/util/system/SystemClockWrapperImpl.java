/*
 * Delegates to Android's SystemClock.uptimeMillis, giving the wrapper interface the real device
 * clock.
 */
package com.mivilin.rescuesdk.internal.util.system;

import android.os.SystemClock;

/**
 * Proxy real clock class.
 */
public class SystemClockWrapperImpl implements SystemClockWrapper {

    @Override
    public long uptimeMillis() {
        return SystemClock.uptimeMillis();
    }

}
