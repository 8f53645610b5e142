/*
 * Builds a log message naming the invoked method and the caller's toString text.
 */
package com.mivilin.rescuesdk.internal.util.log;

public class LogFormatter {

    public static String getMethodInvokedLogMessage(Object caller, String methodName) {
        return String.format("Method (%s) invoked on %s", methodName, caller.toString());
    }

}
