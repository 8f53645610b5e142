/*
 * Reports the constant SESSION_TYPE_ANDROID_SDK as the session type for requests.
 */
package com.mivilin.rescuesdk.internal.session.init;

public class SessionTypeSdk implements SessionType {
    private final static byte SESSION_TYPE_ANDROID_SDK = 14;

    @Override
    public byte getSessionType() {
        return SESSION_TYPE_ANDROID_SDK;
    }
}
