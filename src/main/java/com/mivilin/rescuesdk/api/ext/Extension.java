package com.mivilin.rescuesdk.api.ext;

/**
 * Marker of the extensions a session can be created with (SessionFactory.useExtension).
 */
public interface Extension {
}
