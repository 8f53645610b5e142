/*
 * Fallback data: a single ERROR line of -1, counted as one error in the response.
 */
package com.mivilin.rescuesdk.internal.deviceinfo;

public class ErrorChatActionData extends ChatActionData {
    @Line("ERROR")
    private int errorCode = -1;

    @Override
    public int getErrorCount() {
        return 1;
    }
}
