/*
 * Creates the finder to use; ViewManager calls it once, in its constructor.
 */
package com.mivilin.rescuesdk.internal.streaming.inapp.viewmanager;

public interface RootViewFinderFactory {
    RootViewFinder create();
}
