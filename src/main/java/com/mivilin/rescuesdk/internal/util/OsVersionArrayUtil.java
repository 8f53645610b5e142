/*
 * Parses the first three dot-separated numbers of the OS build number into a four-element array
 * whose last slot stays 0.
 */
package com.mivilin.rescuesdk.internal.util;

import com.mivilin.rescuesdk.internal.app.OsInfo;

public class OsVersionArrayUtil {


	public static int[] create(OsInfo osInfo) {
		int[] emptyArray = { 0, 0, 0, 0 };
		try {
			String[] versionParts = osInfo.getBuildNumber().split("\\.");
			// For "7.1" the third part throws, and the result is {7, 1, 0, 0}.
			emptyArray[0] = Integer.parseInt(versionParts[0]);
			emptyArray[1] = Integer.parseInt(versionParts[1]);
			emptyArray[2] = Integer.parseInt(versionParts[2]);
		} catch (Exception e) {
			// parts that cannot be parsed stay zero
		}

		return emptyArray;
	}


}
