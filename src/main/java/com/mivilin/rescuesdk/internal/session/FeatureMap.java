package com.mivilin.rescuesdk.internal.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Marks the map of session features sent to the technician side.
 */
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
public @interface FeatureMap {}
