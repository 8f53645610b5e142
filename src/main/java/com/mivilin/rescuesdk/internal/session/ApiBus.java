package com.mivilin.rescuesdk.internal.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Marks the public event bus, the one Session.getEventBus() returns.
 */
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
public @interface ApiBus {}
