package com.mivilin.rescuesdk.internal.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Marks the producers added to the buses of the session before it connects.
 */
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
public @interface AdditionalBareProducers {}
