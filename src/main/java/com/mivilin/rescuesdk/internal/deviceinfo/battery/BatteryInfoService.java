/*
 * Source of battery readings; a null result makes the battery actions reply with
 * ErrorChatActionData.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.battery;

public interface BatteryInfoService {
	BatteryInfo getBatteryInfo();
}
