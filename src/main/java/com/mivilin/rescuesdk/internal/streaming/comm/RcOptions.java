package com.mivilin.rescuesdk.internal.streaming.comm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Marks the remote control options this side supports.
 */
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
public @interface RcOptions {}
