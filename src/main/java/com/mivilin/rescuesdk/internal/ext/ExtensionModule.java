package com.mivilin.rescuesdk.internal.ext;

import com.google.inject.Module;

/**
 * The Guice modules of one extension: one for the session before it connects and one for the
 * connected session. Implementations need a public no-arg constructor (ExtensionLoaderModule).
 */
public interface ExtensionModule {

    Module bareModule();

    Module connectedModule();
}
