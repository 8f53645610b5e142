package com.mivilin.rescuesdk.internal.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Marks the value written for a disabled feature.
 */
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
public @interface DisabledValue {}
