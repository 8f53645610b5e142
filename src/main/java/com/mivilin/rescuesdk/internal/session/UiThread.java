package com.mivilin.rescuesdk.internal.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Marks what runs on the main thread (executor, handler).
 */
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
public @interface UiThread {}
