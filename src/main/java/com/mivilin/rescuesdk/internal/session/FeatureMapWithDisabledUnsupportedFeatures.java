package com.mivilin.rescuesdk.internal.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Marks the feature map with every required feature that is absent set to disabled.
 */
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
public @interface FeatureMapWithDisabledUnsupportedFeatures {}
