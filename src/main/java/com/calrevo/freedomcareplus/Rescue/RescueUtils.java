/*
 * Looks up the separately installed remote-support app by package name and prepares a message and
 * a button caption for it. When the app has a launch intent the text asks to launch it; when it
 * has none, the text asks to install it and a store intent is built that opens the app's details
 * page.
 */
package com.calrevo.freedomcareplus.Rescue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.calrevo.freedomcareplus.R;

public class RescueUtils
{
    private static final String TAG = "RescueUtils";
    private static final String PACKAGE_NAME = "com.mivilin.rescuemobile";

    /**
     * Returns null when the package manager finds no launch intent, which happens when the package
     * is not installed or has no launcher activity.
     */
    private Intent getRescueIntent(Context context )
    {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(PACKAGE_NAME);
        if (intent == null)
        {
            Log.e(TAG, "Rescue app is not installed on this phone");
        }
        return intent;
    }

    public void startOrInstallRescueApp( Context context )
    {
        Intent intent = getRescueIntent(context);
        String msg = context.getResources().getString( R.string.rescue_redirect_msg );
        // A blank line separates the redirect text from the install or launch instruction appended
        // below.
        msg += "\n\n";

        String caption;
        Intent onDlgButton;

        if (intent == null)
        {
            // PackageName is not installed yet, use market intent
            msg += context.getResources().getString( R.string. tap_install_app_msg );
            caption = context.getResources().getString( R.string.btn_install );
            onDlgButton = new Intent( Intent.ACTION_VIEW );
            onDlgButton.setData(Uri.parse("market://details?id=" + PACKAGE_NAME));

        }
        else
        {
            msg += context.getResources().getString( R.string. tap_launch_app_msg );
            caption = context.getResources().getString( R.string.btn_launch );
        }

        // msg, caption and onDlgButton are prepared but not used yet
    }
}
