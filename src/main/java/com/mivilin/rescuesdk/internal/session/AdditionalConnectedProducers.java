package com.mivilin.rescuesdk.internal.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Marks the producers added to the buses of the connected session.
 */
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
public @interface AdditionalConnectedProducers {}
