package com.mivilin.rescuesdk.internal.session;

/**
 * When the terms of service are shown. The names are the values of "DisplayTermsOfService" in the
 * session descriptor.
 */
public enum TermsOfServiceMode {
    /** Shown on every session. */
    ALWAYS,
    /** Never shown. */
    NEVER,
    /** Shown until the terms with this identifier have been accepted once. */
    ONCE
}
