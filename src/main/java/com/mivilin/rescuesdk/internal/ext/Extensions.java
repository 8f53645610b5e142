package com.mivilin.rescuesdk.internal.ext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Marks the map from extension interface to its implementation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
public @interface Extensions {}
