package com.mivilin.rescuesdk.internal.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Marks the set of features that must appear in the feature map.
 */
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
public @interface AvailableFeatureSet {}
