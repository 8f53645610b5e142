package com.mivilin.rescuesdk.internal.deviceinfo;

/**
 * A value that is written as its string form in device info answers.
 */
public interface StringValue {

    String getValue();
}
