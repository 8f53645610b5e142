package com.mivilin.rescuesdk.internal.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Marks the subscribers added to the internal bus of the connected session.
 */
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
public @interface AdditionalConnectedSubscribers {}
