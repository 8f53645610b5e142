package com.mivilin.rescuesdk.internal.util;

/**
 * A value with a fixed text form, written as such in device info answers.
 */
public interface Parseable {

    String getValue();
}
