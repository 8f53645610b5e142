/*
 * Mutable holder of battery readings that BatteryInfoServiceImpl fills in. It has its own health
 * and status codes, which the receiver maps from BatteryManager values.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.battery;

public class BatteryInfo {
	public static final int BATTERYHEALTH_UNKNOWN = 0;
	public static final int BATTERYHEALTH_GOOD = 1;
	public static final int BATTERYHEALTH_OVERHEAT = 2;
	public static final int BATTERYHEALTH_DEAD = 3;
	public static final int BATTERYHEALTH_OVER_VOLTAGE = 4;
	public static final int BATTERYHEALTH_FAILURE = 5;

	public static final int BATTERYSTATUS_UNKNOWN = 0;
	public static final int BATTERYSTATUS_CHARGING = 1;
	public static final int BATTERYSTATUS_NOTCHARGING = 2;
	public static final int BATTERYSTATUS_DISCHARGING = 3;
	public static final int BATTERYSTATUS_FULL = 4;

	/**
	 * A caller sees these defaults for any field that no battery broadcast has filled yet.
	 */
	public int plugType = 0;
	public boolean pluggedIn = false;
	public int level = 0;
	public int levelMax = 100;
	public int voltage = 0;
	public int temperature = 0;
	public String technology = "Unknown";
	public int status = 0;
	public int health = 0;
}
