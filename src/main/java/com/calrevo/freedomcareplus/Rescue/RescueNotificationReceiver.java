/*
 * Stops RescueService whenever a broadcast reaches this receiver; RescueService hands this class
 * to AlarmUtils when it builds the ongoing notification it starts in the foreground.
 */
package com.calrevo.freedomcareplus.Rescue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RescueNotificationReceiver extends BroadcastReceiver
{
    public final static String TAG = "RescueNotifReceiver";

    public RescueNotificationReceiver()
    {

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // stop the service
        Intent serviceIntent = new Intent(context, RescueService.class);
        context.stopService(serviceIntent);
    }

}
