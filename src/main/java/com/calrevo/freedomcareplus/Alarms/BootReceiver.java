/*
 * Runs SetAlarmsTask whenever it receives a broadcast, so alarms, which AlarmManager clears on
 * device reboot, get scheduled again.
 */
package com.calrevo.freedomcareplus.Alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrevo.freedomcareplus.tasks.SetAlarmsTask;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        new SetAlarmsTask(context, false).execute(0L);
    }

}
