/*
 * Reports display size by calling the Display methods getRawWidth and getRawHeight through
 * reflection, and falls back to plain getWidth and getHeight when those methods are missing, throw
 * or return a non-positive value.
 */
package com.mivilin.rescuesdk.internal.util.display;

import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Api14DisplayService extends DisplayServiceImpl
{
    static Method getRawWidthMethod = null;
    static Method getRawHeightMethod = null;

    /**
     * Looked up once when the class loads; because the width lookup comes first in the same try, a
     * non-null height method implies the width method was found too.
     */
    static
    {
        try
        {
            getRawWidthMethod = android.view.Display.class.getMethod("getRawWidth");
            getRawHeightMethod = android.view.Display.class.getMethod("getRawHeight");
        }
        catch (NoSuchMethodException e)
        {
            // the raw size methods stay unset
        }
    }

    public Api14DisplayService(WindowManager windowManager)
    {
        super(windowManager);
    }

    @Override
    protected int resolveWidth()
    {
        android.view.Display display = windowManager.getDefaultDisplay();

        // Testing the height method also covers the width method, as the static block only sets it
        // after the width lookup succeeds.
        if (getRawHeightMethod != null)
        {
            try
            {
                // invoke returns a boxed Integer; zero or negative results fall through to the
                // fallback below.
                int width = (Integer) getRawWidthMethod.invoke(display);

                if (width > 0)
                {
                    return width;
                }
            }
            catch (IllegalAccessException e)
            {
                // fall back to the reported width
            }
            catch (IllegalArgumentException e)
            {
                // fall back to the reported width
            }
            catch (InvocationTargetException e)
            {
                // fall back to the reported width
            }
        }

        // Reached when reflection is unavailable, throws, or yields no positive width.
        return display.getWidth();
    }

    @Override
    protected int resolveHeight()
    {
        android.view.Display display = windowManager.getDefaultDisplay();

        if (getRawHeightMethod != null)
        {
            try
            {
                int height = (Integer) getRawHeightMethod.invoke(display);

                if (height > 0)
                {
                    return height;
                }
            }
            catch (IllegalAccessException e)
            {
                // fall back to the reported height
            }
            catch (IllegalArgumentException e)
            {
                // fall back to the reported height
            }
            catch (InvocationTargetException e)
            {
                // fall back to the reported height
            }
        }

        return display.getHeight();
    }
}
