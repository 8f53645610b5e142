package com.mivilin.rescuesdk.internal.util.display;

/**
 * Describes the default display.
 */
public interface DisplayService {

    Display getDefaultDisplay();
}
