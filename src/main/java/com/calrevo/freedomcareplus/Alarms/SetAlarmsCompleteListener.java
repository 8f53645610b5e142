/*
 * A single no-argument callback signalling that setting alarms has completed.
 */
package com.calrevo.freedomcareplus.Alarms;

public interface SetAlarmsCompleteListener {
    void onSetAlarmsComplete();
}
