/*
 * Picks the root-view finder by API level: 19 and above gets the list-based global finder, 17 and
 * 18 the array-based global finder, and anything lower the older implementation finder. Each of
 * these constructors throws UnsupportedOperationException if its reflective lookup failed.
 */
package com.mivilin.rescuesdk.internal.streaming.inapp.viewmanager;

import com.mivilin.rescuesdk.internal.app.OsInfo;

public class ApiLevelDependentRootViewFinderFactory implements RootViewFinderFactory {
    private OsInfo osInfo;

    public ApiLevelDependentRootViewFinderFactory(OsInfo osInfo) {
        this.osInfo = osInfo;
    }

    @Override
    public RootViewFinder create() {
        RootViewFinder rootViewFinder;

        if (osInfo.getApiLevel() >= 19) {
            rootViewFinder = new Api19RootViewFinder();
        } else if (osInfo.getApiLevel() >= 17) {
            rootViewFinder = new Api17RootViewFinder();
        } else {
            rootViewFinder = new Api8RootViewFinder();
        }

        return rootViewFinder;
    }
}
