/*
 * Stand-in for Google Play Services common (not served on Maven Central): the status codes the
 * app compares against.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
