/*
 * Supplies display services, returning an Api17DisplayService for every window manager it is
 * given.
 */
package com.mivilin.rescuesdk.internal.util.display;

import android.view.WindowManager;

public class ApiLevelDependentDisplayServiceFactory implements DisplayServiceFactory
{
    @Override
    public DisplayService create(WindowManager windowManager)
    {
        return new Api17DisplayService(windowManager);
    }
}
